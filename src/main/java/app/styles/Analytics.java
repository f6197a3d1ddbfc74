/*
 * Logs app events as info lines in Logcat under the tag Analytics.
 */
package app.styles;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * App events, written to Logcat under one tag with their parameters. Nothing leaves the device.
 */
public final class Analytics {

    public static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    /**
     * Uses the same braces as the bundle form with a single pair, so "share {target=mail}".
     */
    public static void logEventWithParam(Context context, String event, String key, String value) {
        Log.i(TAG, event + " {" + key + "=" + value + "}");
    }

    /**
     * An event "save" with a bundle holding format=png logs as "save {format=png}". Several keys
     * are joined by ", " in the bundle's key order, and a null bundle gives "save {}".
     */
    public static void logEventWithBundle(Context context, String event, Bundle params) {
        StringBuilder text = new StringBuilder(event).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : params.keySet()) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }
}
