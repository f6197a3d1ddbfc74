/*
 * Static helpers that load fonts from the assets and the panel slide animations. They also compute
 * a two-tone stencil bitmap from an image's brightness.
 */
package app.styles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixlarel.carbon.R;

/**
 * Fonts from the app's assets, the bottom panels' slide animations and the stencil effect.
 */
public final class TypefaceProvider {

    /** The app's text font in src/main/assets. */
    private static final String DEFAULT_FONT = "OPENSANS-SEMIBOLD.ttf";

    private TypefaceProvider() {
    }

    public static Typeface getDefaultTypeface(Context context) {
        return getTypeface(context, DEFAULT_FONT);
    }

    public static Typeface getTypeface(Context context, String assetName) {
        // Builds a new Typeface from the asset on every call.
        return Typeface.createFromAsset(context.getAssets(), assetName);
    }

    public static Animation loadSlideInAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.panel_slide_in);
    }

    public static Animation loadSlideOutAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.panel_slide_out);
    }

    /**
     * Threshold stencil of the original: a pixel whose brightness is below strength (0..255)
     * becomes transparent, every other pixel becomes bkgColor; reverse swaps the two sides.
     * Brightness is the luma 0.299 r + 0.587 g + 0.114 b. pixels is the original's ARGB buffer
     * (width * height, row by row) when already read, or null to read it here.
     */
    public static Bitmap renderEffect(int[] pixels, Bitmap original, int strength, boolean reverse, int bkgColor) {
        int width = original.getWidth();
        int height = original.getHeight();
        // Passing a buffer that was already read skips copying the pixels on later calls; it must
        // hold at least width * height entries.
        if (pixels == null) {
            pixels = new int[width * height];
            original.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            // The weights sum to 1000, so luma stays in 0 to 255. Alpha is ignored, so a fully
            // transparent black pixel counts as dark.
            int luma = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
            boolean dark = luma < strength;
            // With strength 128, a gray of 100 is dark and becomes transparent, while a gray of
            // 200 becomes bkgColor; reverse flips both. A strength of 0 makes nothing dark.
            out[i] = (dark != reverse) ? Color.TRANSPARENT : bkgColor;
        }
        // Always a new ARGB_8888 bitmap; original is left unchanged.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }
}
