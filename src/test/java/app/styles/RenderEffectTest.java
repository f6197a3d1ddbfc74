/*
 * Checks TypefaceProvider.renderEffect on a 4 by 1 row of greys, with threshold 64 and red as the
 * fill. Black and grey 63 fall below the threshold, while grey 64 and white reach it, so a value
 * equal to the strength counts as reaching it. render also checks that the output keeps the
 * input's size and ARGB_8888 config. Native graphics mode makes the bitmaps hold real pixels.
 */
package app.styles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stencil: below strength transparent, else bkgColor; reverse swaps the sides. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderEffectTest {
    private static final int RED = 0xffff0000;
    private static final int T = Color.TRANSPARENT;

    private static int[] render(boolean reverse) {
        int[] px = {Color.BLACK, Color.rgb(63, 63, 63), Color.rgb(64, 64, 64), Color.WHITE};
        Bitmap original = Bitmap.createBitmap(px, 4, 1, Bitmap.Config.ARGB_8888);
        // The same pixels go in twice, as the int array and as the bitmap made from it.
        Bitmap out = TypefaceProvider.renderEffect(px, original, 64, reverse, RED);
        assertEquals(4, out.getWidth());
        assertEquals(1, out.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, out.getConfig());
        int[] got = new int[4];
        // Reads the single row of 4 pixels back for exact comparison.
        out.getPixels(got, 0, 4, 0, 0, 4, 1);
        return got;
    }

    @Test
    public void belowStrengthIsTransparentTheRestTakesTheColor() {
        assertArrayEquals(new int[] {T, T, RED, RED}, render(false));
    }

    @Test
    public void reverseSwapsTheTwoSides() {
        assertArrayEquals(new int[] {RED, RED, T, T}, render(true));
    }
}
