/*
 * Logs caught failures to Logcat at error level with their stack traces.
 */
package app.styles;

import android.util.Log;

import app.media.ErrorListener;

/**
 * Writes caught failures to Logcat. Nothing leaves the device.
 */
public class CrashReporter implements ErrorListener {

    public static final String TAG = "CrashReporter";

    public void report(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Sends the media helpers' failures through report.
     */
    @Override
    public void onError(Exception e, String message) {
        report(e, message);
    }
}
