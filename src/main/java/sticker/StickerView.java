/*
 * Draws one image sticker as a FrameLayout that holds a padded image and a delete control, placed
 * from its ComponentInfo. setComponentInfo must come first, since dragging, setAlphaProg and
 * getColorType all read that info. Touches select the sticker and move it by raw screen deltas,
 * writing the position back into the info. The listener hears touch down before selection, touch
 * up on release, and deletion after removal. Colour and hue live only in the view, while opacity
 * is mirrored into the info.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One image sticker on the canvas, placed, sized and turned as its ComponentInfo says. A drag moves
 * it; while selected it shows a border and a delete control in its top-left corner. Its colour
 * multiplies the art (white leaves it as it is), the hue bar turns its hue by 0 to 360 degrees and
 * the alpha bar sets its opacity in percent.
 */
public class StickerView extends FrameLayout {

    public interface TouchEventListener {
        void onTouchDown(View v);

        void onTouchUp(View v);

        void onDelete();
    }

    private final ImageView image;
    private final ImageView delete;
    private final Paint borderPaint = new Paint();
    private ComponentInfo info;
    private TouchEventListener listener;
    private boolean borderVisible;
    private int color = Color.WHITE;
    private int alphaProg = 100;
    private int hueProg;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        // The handle is 24 dp in pixels, for example 48 at density 2. The image is padded by half
        // of it on every side, and the delete control is a handle-sized square at the top-left.
        int handle = (int) (24 * getResources().getDisplayMetrics().density);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(handle / 2, handle / 2, handle / 2, handle / 2);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        delete.setVisibility(GONE);
        // Removes the sticker from its parent before telling the listener, so onDelete sees the
        // sticker already gone.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        addView(delete, new LayoutParams(handle, handle, Gravity.TOP | Gravity.START));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        borderPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    /**
     * Bitmap art wins over resId; colour and hue are not in the info and keep their current
     * values.
     */
    public void setComponentInfo(ComponentInfo info) {
        this.info = info;
        setLayoutParams(new ViewGroup.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
        if (info.getBitmap() != null) {
            image.setImageBitmap(info.getBitmap());
        } else {
            image.setImageResource(info.getResId());
        }
        alphaProg = info.getOpacity();
        applyLook();
    }

    public void setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
    }

    /**
     * The delete control appears and hides with the border, so only a selected sticker can be
     * deleted.
     */
    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        delete.setVisibility(visible ? VISIBLE : GONE);
        invalidate();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    public String getColorType() {
        return info.getColorType();
    }

    public void setColor(int color) {
        this.color = color;
        applyLook();
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    /**
     * Only opacity is written back; setColor and setHueProg leave the info unchanged.
     */
    public void setAlphaProg(int alphaProg) {
        this.alphaProg = alphaProg;
        info.setOpacity(alphaProg);
        applyLook();
    }

    public int getHueProg() {
        return hueProg;
    }

    public void setHueProg(int hueProg) {
        this.hueProg = hueProg;
        applyLook();
    }

    /** Hue turn first, then the colour as a multiplier; no filter when both leave the art alone. */
    private void applyLook() {
        // Converts the integer percent to 0..255; for example, 50 gives 50*255/100 = 127.
        image.setImageAlpha(alphaProg * 255 / 100);
        if (hueProg == 0 && color == Color.WHITE) {
            image.clearColorFilter();
            return;
        }
        double rad = Math.toRadians(hueProg);
        // At hueProg 0, c is 1 and s is 0, so each row reduces to the identity (the first row is
        // lr + 1 - lr, lg - lg, lb - lb, which is 1, 0, 0). At 180 degrees c is -1, and the first
        // red term becomes 2*0.213 - 1 = -0.574.
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        ColorMatrix m = new ColorMatrix(new float[]{
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1);
        // postConcat applies the tint after the hue turn; for example, colour (255, 128, 0) scales
        // red by 1, green by about 0.5 and blue to 0.
        m.postConcat(tint);
        image.setColorFilter(new ColorMatrixColorFilter(m));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action is consumed, so this view keeps receiving the moves and the up of a gesture
        // it started.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener clears the other borders first; this sticker then comes to the
                // front, selected.
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                setBorderVisibility(true);
                bringToFront();
                // Raw screen coordinates are used because the view itself moves under the finger,
                // so view-local ones would shift with each step.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, a last raw x of 100 and a move to 130 shift the sticker 30 pixels
                // right.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                info.setPosX(getX());
                info.setPosY(getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp(this);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (borderVisible) {
            // The border is inset by the image padding, half a handle, so it frames the art and
            // its corner passes through the middle of the delete control. It is drawn after the
            // children so it lies on top.
            float inset = image.getPaddingLeft();
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
