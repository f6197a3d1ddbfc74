/*
 * A plain mutable holder with no range checks. The text editor and TextStickerView share values
 * through it, so a value set out of range passes through unchanged.
 */
package text;

/**
 * Place, size, text and look of one text sticker, read by TextStickerView and passed to and from
 * the text editor. Text alpha runs 0 to 100, background alpha 0 to 255; bgDrawable "0" means no
 * background art, otherwise it names a drawable resource.
 */
public class TextInfo {
    private float posX;
    private float posY;
    private int width;
    private int height;
    /**
     * The string fields start non-null, so their getters return null only after a setter was given
     * null.
     */
    private String text = "";
    private String fontName = "";
    private int textColor;
    /**
     * A new text starts at full text alpha on its 0 to 100 scale, while bgAlpha starts at zero,
     * the lowest of its 0 to 255 scale.
     */
    private int textAlpha = 100;
    private int shadowColor;
    private int shadowProg;
    private String bgDrawable = "0";
    private int bgColor;
    private int bgAlpha;
    private float rotation;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
