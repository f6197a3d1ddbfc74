// Stand-in for the colour-line library's LineColorPicker (uz.shift, not served): a row of colour
// cells; a tap on a cell selects its colour and tells the listener.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import colorpicker.ColorChangeListener;

public class LineColorPicker extends View {
    private final Paint paint = new Paint();
    private int[] colors = new int[0];
    private int selected = -1;
    private ColorChangeListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selected = -1;
        invalidate();
    }

    /** Selects the first cell of that colour; a colour not in the row leaves nothing selected. */
    public void setSelectedColor(int color) {
        selected = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
                break;
            }
        }
        invalidate();
    }

    /** The selected colour, or 0 when nothing is selected. */
    public int getColor() {
        return selected < 0 ? 0 : colors[selected];
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int i = (int) (event.getX() * colors.length / getWidth());
            selected = Math.max(0, Math.min(colors.length - 1, i));
            invalidate();
            if (listener != null) {
                listener.onColorChanged(colors[selected]);
            }
        }
        return true;
    }

    /** Equal cells across the width; the selected one is full height, the others inset. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (colors.length == 0) {
            return;
        }
        float cell = (float) getWidth() / colors.length;
        float inset = getHeight() / 6f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float pad = i == selected ? 0 : inset;
            canvas.drawRect(i * cell, pad, (i + 1) * cell, getHeight() - pad, paint);
        }
    }
}
