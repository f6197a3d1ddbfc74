/*
 * Keeps one text sticker as a FrameLayout with two children: a centred, auto-sized TextView inset
 * by half a handle on every side, and a handle-sized delete icon in the top-left corner.
 * setTextInfo keeps the given TextInfo by reference and pushes it into layout size, position,
 * rotation, shadow, background, font and colour. The font and colour setters and every drag then
 * write into that same object, so it always holds the sticker's current state. Touch events pass
 * through a GestureDetector for double taps before the drag logic. The selection border is painted
 * over the children in dispatchDraw.
 */
package text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * One text on the canvas, drawn from its TextInfo: font asset, colour with alpha, shadow,
 * background and rotation, the text sized to fill its box. A drag moves it within the parent size;
 * while selected it shows a border and a delete control; a double tap asks for an edit.
 */
public class TextStickerView extends FrameLayout {

    /**
     * Every callback goes to the single listener given to setOnTouchCallbackListener, and each
     * call is skipped while that listener is null.
     */
    public interface TouchEventListener {
        void onTouchDown(View v);

        void onTouchUp(View v);

        void onDelete();

        void onDoubleTap();
    }

    private final TextView textView;
    private final ImageView delete;
    private final Paint borderPaint = new Paint();
    private final GestureDetector gestureDetector;
    /**
     * Starts as a fresh TextInfo so the setters work before setTextInfo; afterwards it is the
     * caller's own object, mutated in place.
     */
    private TextInfo info = new TextInfo();
    private TouchEventListener listener;
    private boolean borderVisible;
    /**
     * Both stay 0 until setParentSize is called, and a zero in either turns off drag clamping.
     */
    private int parentWidth, parentHeight;
    /**
     * Raw screen coordinates of the previous touch event, the base for the next move's delta.
     */
    private float lastX, lastY;

    public TextStickerView(Context context) {
        super(context);
        // The handle is 24 dp in pixels, for example 72 px at density 3. It sets the delete icon's
        // size, and half of it gives the text margin and the border inset, so the border runs
        // through the icon's centre.
        int handle = (int) (24 * getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Uniform auto-sizing scales the text to the TextView's bounds, which MATCH_PARENT ties to
        // the sticker size from TextInfo.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textParams.setMargins(handle / 2, handle / 2, handle / 2, handle / 2);
        addView(textView, textParams);
        delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        delete.setVisibility(GONE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(TextStickerView.this);
                // The sticker has already detached itself from its parent when the listener hears
                // onDelete.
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
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                // Returning true marks the double tap as consumed by the detector.
                return true;
            }
        });
    }

    /** Shows info at its place and size; selected says whether the border shows. */
    public void setTextInfo(TextInfo info, boolean selected) {
        // Stored by reference, so later setters and drags change the caller's TextInfo too.
        this.info = info;
        // The view may already sit in its parent, with the parent's kind of layout params.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(info.getWidth(), info.getHeight());
        }
        params.width = info.getWidth();
        params.height = info.getHeight();
        setLayoutParams(params);
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
        textView.setText(info.getText());
        // The radius is shadowProg itself with no offset, so 5 gives a 5 px blur centred on the
        // glyphs; 0 or less removes the shadow.
        if (info.getShadowProg() > 0) {
            textView.setShadowLayer(info.getShadowProg(), 0, 0, info.getShadowColor());
        } else {
            textView.setShadowLayer(0, 0, 0, 0);
        }
        Drawable bg = null;
        // The value "0" selects a plain colour background, drawn only when bgAlpha is above 0. Any
        // other value is looked up as a drawable resource name in the app's package, and an
        // unknown name (id 0) leaves no background.
        if (!"0".equals(info.getBgDrawable())) {
            int id = getResources().getIdentifier(info.getBgDrawable(), "drawable", getContext().getPackageName());
            if (id != 0) {
                bg = getResources().getDrawable(id, null);
            }
        } else if (info.getBgAlpha() > 0) {
            bg = new ColorDrawable(info.getBgColor());
        }
        if (bg != null) {
            // Both kinds take bgAlpha on Drawable's 0 to 255 scale, unlike the text alpha, which
            // is a percentage.
            bg.setAlpha(info.getBgAlpha());
        }
        textView.setBackground(bg);
        // Font and colour come last because both read the info just stored.
        applyFont();
        applyTextColor();
        // This also shows or hides the delete icon and triggers a redraw.
        setBorderVisibility(selected);
    }

    public TextInfo getTextInfo() {
        return info;
    }

    /** fontName is a file in assets; an empty name keeps the default font. */
    public void setTextFont(String fontName) {
        info.setFontName(fontName);
        applyFont();
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        applyTextColor();
    }

    /** Alpha in percent, 0 to 100. */
    public void setTextAlpha(int alpha) {
        info.setTextAlpha(alpha);
        applyTextColor();
    }

    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    public void setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        delete.setVisibility(visible ? VISIBLE : GONE);
        invalidate();
    }

    private void applyFont() {
        String name = info.getFontName();
        textView.setTypeface(name == null || name.isEmpty() ? Typeface.DEFAULT
                : Typeface.createFromAsset(getContext().getAssets(), name));
    }

    private void applyTextColor() {
        int c = info.getTextColor();
        // The percentage becomes 0 to 255 by integer division: 50 gives 50*255/100 = 127 and 100
        // gives 255. The stored colour keeps its RGB, but its own alpha is dropped.
        textView.setTextColor(Color.argb(info.getTextAlpha() * 255 / 100, Color.red(c), Color.green(c), Color.blue(c)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, including the down, so double taps are still found
        // even though every case below consumes the event.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener clears the other borders first; this text then comes to the front,
                // selected, where a double tap finds it as the last child.
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                setBorderVisibility(true);
                bringToFront();
                // Raw coordinates are used because the view itself moves; coordinates local to the
                // view would shift under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The new position is the current position plus the raw distance moved since the
                // last event.
                float x = getX() + event.getRawX() - lastX;
                float y = getY() + event.getRawY() - lastY;
                // Half the box may leave the parent, no more.
                if (parentWidth > 0 && parentHeight > 0) {
                    // Example: with a parent 1080 px wide and a sticker 400 px wide, x is held
                    // between -200 and 880.
                    x = Math.max(-getWidth() / 2f, Math.min(x, parentWidth - getWidth() / 2f));
                    y = Math.max(-getHeight() / 2f, Math.min(y, parentHeight - getHeight() / 2f));
                }
                setX(x);
                setY(y);
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Storing the position in info lets getTextInfo, or a later setTextInfo with the
                // same object, keep the dragged place.
                info.setPosX(x);
                info.setPosY(y);
                return true;
            // Lifting the finger does not clear the border, so the sticker stays selected.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp(this);
                }
                return true;
            default:
                // Consuming cancel and every other action keeps the rest of the gesture coming to
                // this view.
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so it lies over both the text and the delete
        // icon.
        super.dispatchDraw(canvas);
        if (borderVisible) {
            // The inset is half the delete icon's width, the same as the text margin, so the
            // rectangle outlines the text box; a 72 px handle gives a 36 px inset.
            float inset = delete.getLayoutParams().width / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
