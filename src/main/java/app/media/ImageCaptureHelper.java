/*
 * Starts camera capture, reads capture and picker results back as Uris, and decodes images scaled
 * to fit a box. openCamera empties one fixed capture file and hands the camera a FileProvider Uri
 * to it. handleCaptureResult later finds the same file by name and reports it only if something
 * was written. loadBitmap reads the size first, decodes at a power-of-two reduction, and then
 * resizeBitmap scales exactly. Failures go to the ErrorListener when one is given, and the result
 * is then null.
 */
package app.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import listeners.ImageImportListener;

/**
 * Camera capture into a file of the app's own (shared with the camera through the FileProvider),
 * the results of imports, and bitmap loading scaled to a box.
 */
public final class ImageCaptureHelper {

    /**
     * The request codes tell the two results apart in onActivityResult. Each handle method returns
     * at once for the other code, so both can be called with every result.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1001;
    public static final int REQUEST_IMAGE_PICK = 1002;
    /** Declared in the manifest, with its paths in res/xml/file_paths.xml. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.ixlarel.carbon.fileprovider";
    /**
     * One fixed name, so each capture overwrites the last one.
     */
    private static final String CAPTURE_FILE_NAME = "capture.jpg";

    private ImageCaptureHelper() {
    }

    /** Starts the camera with an emptied capture file as its output. */
    public static void openCamera(Activity activity, ErrorListener errorListener) {
        File file = MediaStoreUtils.getTempFile(activity, CAPTURE_FILE_NAME, errorListener);
        if (file == null) {
            return;
        }
        try {
            // A capture left from an earlier run must not pass for the new one.
            new FileOutputStream(file).close();
            // Throws IllegalArgumentException when the file lies outside the provider's configured
            // paths; the catch below reports it.
            Uri outputUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            if (errorListener != null)
                errorListener.onError(e, "In openCamera method");
        }
    }

    /** For REQUEST_IMAGE_CAPTURE only: the captured file's Uri, or null when nothing was captured. */
    public static void handleCaptureResult(Activity activity, int requestCode, int resultCode,
                                           ImageImportListener listener, ErrorListener errorListener) {
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        Uri captured = null;
        if (resultCode == Activity.RESULT_OK) {
            File file = MediaStoreUtils.getTempFile(activity, CAPTURE_FILE_NAME, errorListener);
            // Because openCamera emptied the file, a zero length means nothing was written, even
            // when the result is RESULT_OK.
            if (file != null && file.length() > 0) {
                captured = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
            }
        }
        // Called on every capture result, with null on cancel or an empty file.
        listener.onImageResult(captured);
    }

    /** For REQUEST_IMAGE_PICK only: the picked image's Uri, or null when there is none. */
    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data,
                                    ImageImportListener listener, ErrorListener errorListener) {
        if (requestCode != REQUEST_IMAGE_PICK) {
            return;
        }
        Uri picked = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            picked = data.getData();
        }
        listener.onImageResult(picked);
    }

    /** Decodes the image scaled to fit inside maxWidth x maxHeight, or null when it can't be read. */
    @Nullable
    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight, ErrorListener errorListener) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A bounds-only decode reads the width and height without the pixels. It uses up the
            // stream, so a second stream is opened for the real decode.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                if (errorListener != null)
                    errorListener.onError(new Exception("not an image: " + uri), "In loadBitmap method");
                return null;
            }
            // Halve while the decoded image stays at least twice the box, then scale exactly.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // For a 4000x3000 image and a 300x300 box, the sample size goes 1, 2, 4, 8. At 8 a
            // further halving would give a width of 250, below 300, so the loop stops and about
            // 500x375 is decoded.
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                if (errorListener != null)
                    errorListener.onError(new Exception("decodeStream is null: " + uri), "In loadBitmap method");
                return null;
            }
            return resizeBitmap(decoded, maxWidth, maxHeight, errorListener);
        } catch (IOException | SecurityException e) {
            if (errorListener != null)
                errorListener.onError(e, "In loadBitmap method");
            return null;
        }
    }

    /** Scales the bitmap to fit inside width x height, keeping its aspect ratio. */
    @Nullable
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, ErrorListener errorListener) {
        if (bitmap == null || width <= 0 || height <= 0) {
            if (errorListener != null)
                errorListener.onError(new Exception("nothing to resize"), "In resizeBitmap method");
            return null;
        }
        // For 500x375 into 300x300 the scale is min(0.6, 0.8) = 0.6, giving 300x225. A smaller
        // image is scaled up, so 100x50 becomes 300x150.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least one pixel each way, so a 10000x1 strip fitted to 300x300 keeps a height of 1
        // instead of 0.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // Returns the input itself when no scaling is needed, so the result may be the same
        // instance.
        if (scaledWidth == bitmap.getWidth() && scaledHeight == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
