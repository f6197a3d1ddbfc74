/*
 * Converts dp to pixels and wraps a string resource in a span that sets a given Typeface on the
 * whole text.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Small text helpers: dp to pixels and a string resource set in a given typeface.
 */
public final class TextStyler {

    private TextStyler() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, so 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The string resource as text drawn in the given typeface. */
    public static CharSequence styledText(Context context, Typeface typeface, int stringRes) {
        SpannableString text = new SpannableString(context.getString(stringRes));
        text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    // android.text.style.TypefaceSpan(Typeface) needs API 28; the app runs from API 24.
    private static final class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * Setting the typeface in both the draw and the measure state makes layout measure the
         * text in the same font it is drawn with. Setting it only here would size the text for the
         * default font.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
