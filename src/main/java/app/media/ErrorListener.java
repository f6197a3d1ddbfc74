/*
 * Receives a caught exception and a note naming the method it came from.
 */
package app.media;

/**
 * Told about failures inside the media helpers (MediaStoreUtils, ImageCaptureHelper).
 */
public interface ErrorListener {
    void onError(Exception e, String message);
}
