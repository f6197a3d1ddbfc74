/*
 * Two static helpers that return new ARGB_8888 bitmaps and leave their inputs untouched.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Bitmap helpers of the effects editor. */
public class ImageEffects {

    /** A width x height bitmap filled with the one colour. */
    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The foreground drawn over the background, at the background's size. */
    public static Bitmap blend(Bitmap background, Bitmap foreground) {
        // The Canvas needs a mutable copy. The foreground is drawn unscaled from the top-left, so
        // any part beyond the background is cut off.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(foreground, 0, 0, null);
        return result;
    }
}
