/*
 * A plain mutable holder with no checks. StickerView copies its size, place, rotation, art and
 * opacity when the info is set, and writes position and opacity back as the sticker is dragged or
 * faded, so the holder and the view stay in step.
 */
package sticker;

import android.graphics.Bitmap;

/**
 * Place, size, rotation, art and look of one image sticker, read by StickerView.
 */
public class ComponentInfo {
    /**
     * Pixel coordinates within the sticker's parent, as passed to setX and setY.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    private float rotation;
    /**
     * Used only when bitmap is null.
     */
    private int resId;
    private Bitmap bitmap;
    private String colorType;
    private String type;
    /**
     * Defaults to 0, which StickerView turns into a fully transparent image, so callers should set
     * it before handing the info over.
     */
    private int opacity;

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    /** "STICKER" for an image sticker. */
    public void setType(String type) {
        this.type = type;
    }

    /** Opacity in percent, 0 to 100. */
    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
