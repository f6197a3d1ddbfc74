/*
 * Helpers the Robolectric tests share. save() writes a bitmap into the media store through the
 * app's own MediaStoreUtils. addHandler() registers a made-up activity so that implicit intents
 * resolve. showsAd() searches a view tree for the ad placeholder text, and idle() drains the main
 * looper. save() and addHandler() both draw on one static counter, which keeps file names and
 * component names distinct.
 */
package com.ixlarel.carbon;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.media.MediaStoreUtils;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: images saved into the media store stand-in, and what the screens show. */
final class SavedImages {
    /**
     * Shared by save and addHandler and never reset, so each call gets a number no earlier call
     * used.
     */
    private static int count;

    private SavedImages() {
    }

    /** Saves a w x h image into Pictures/<folder> through the app's own MediaStoreUtils. */
    static Uri save(String folder, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Context context = RuntimeEnvironment.getApplication();
        // The file name is "Photo_" plus the counter, e.g. Photo_1.png, then Photo_2.png; the
        // result's uri field is the new media store item.
        return MediaStoreUtils.saveImage(context, bitmap, "Photo_" + (++count) + ".png", folder, null).uri;
    }

    /** Lets a made-up app handle action with scheme (or, when scheme is null, the given mime type). */
    static void addHandler(String action, String scheme, String mimeType) {
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Handler" + (++count));
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity resolve only to filters with the DEFAULT
        // category, so without it the handler would never match.
        filter.addCategory("android.intent.category.DEFAULT");
        if (scheme != null) filter.addDataScheme(scheme);
        if (mimeType != null) {
            try {
                filter.addDataType(mimeType);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new IllegalArgumentException(e);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        // The activity must be known to the package manager before a filter can be attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** True when the container holds the ad stand-in's placeholder (a view reading "Ad"). */
    static boolean showsAd(View view) {
        // contentEquals compares with any CharSequence, so styled text that reads "Ad" also
        // matches.
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first search that stops at the first matching child.
                if (showsAd(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    static void idle() {
        // Runs every task queued on the paused main looper now, on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
