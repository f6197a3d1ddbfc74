/*
 * It has a single callback, so a lambda can implement it directly.
 */
package listeners;

import android.net.Uri;

/**
 * Receives the image an import brought back (camera or picker), or null when there is none.
 */
public interface ImageImportListener {
    void onImageResult(Uri mediaUri);
}
