package app.media;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listeners.DeleteListener;

/**
 * This class is to interact with MediaStore
 */
public abstract class MediaStoreUtils {

    /**
     * Holds the listener for the one delete in progress. Each call to deleteMultipleMedia replaces
     * it, so a second delete started before the first reports back takes over its callback. It is
     * cleared after exactly one onSuccess or onFailure. Because it is weak, a listener that has
     * been collected sends its result to errorListener instead.
     */
    private static WeakReference<DeleteListener> onDeleteMediaListenerWeakReference;

    /**
     * To save an image
     *
     * @param mContext      Context of the app
     * @param bitmap        Bitmap of the image to be saved
     * @param imageName     Image Name with extension (Must be .jpg, .jpeg, .png or .webp
     * @param folderName    Folder name inside the Pictures directory under public storage
     * @param errorListener ErrorListener
     * @return Result of the saved image
     * @see ErrorListener
     */
    public static SaveResult saveImage(Context mContext, Bitmap bitmap, final String imageName, final String folderName, ErrorListener errorListener) {
        String messageResult;
        Uri imageUri = null;

        if (imageName.contains(".")) {
            // The extension is taken from the last dot and compared ignoring case. "a.b.PNG" gives
            // ".png", and a name ending in "." gives "." and is rejected.
            String extension = imageName.substring(imageName.lastIndexOf("."));
            Bitmap.CompressFormat bitmapCompressFormat;
            String mimeType;
            if (extension.equalsIgnoreCase(".jpg")) {
                bitmapCompressFormat = Bitmap.CompressFormat.JPEG;
                mimeType = "image/jpg";
            } else if (extension.equalsIgnoreCase(".jpeg")) {
                bitmapCompressFormat = Bitmap.CompressFormat.JPEG;
                mimeType = "image/jpeg";
            } else if (extension.equalsIgnoreCase(".png")) {
                bitmapCompressFormat = Bitmap.CompressFormat.PNG;
                mimeType = "image/png";
            } else if (extension.equalsIgnoreCase(".webp")) {
                bitmapCompressFormat = Bitmap.CompressFormat.WEBP;
                mimeType = "image/webp";
            } else {
                RuntimeException runtimeException = new RuntimeException("Image extension incorrect. Extension must be ether .jpg, .jpeg, .png or .webp");
                if (errorListener != null)
                    errorListener.onError(runtimeException, "In saveImage method: Image extension incorrect.");
                throw runtimeException;
            }

            final long currentTime = System.currentTimeMillis();

            OutputStream imageOutStream = null;
            File imageFile = null;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                    contentValues.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
                    // DATE_TAKEN is stored in milliseconds, but DATE_ADDED and DATE_MODIFIED are
                    // stored in seconds. For example, 5250 ms becomes 5 s.
                    contentValues.put(MediaStore.Images.Media.DATE_ADDED, (currentTime / 1000));
                    contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, (currentTime / 1000));
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
                    // IS_PENDING 1 keeps the new row hidden from other apps while its bytes are
                    // written. The update after compression sets it back to 0.
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

                    // insert can return null. The stream then stays null, and the compress step
                    // reports this and returns a null uri.
                    imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (imageUri != null)
                        imageOutStream = mContext.getContentResolver().openOutputStream(imageUri);
                    else {
                        if (errorListener != null)
                            errorListener.onError(new Exception("imageUri is null"), "In saveImage method");
                    }

                    messageResult = "Initialized";
                } else {
                    // Before Q the file is written by path into the public Pictures directory. It
                    // is registered with MediaStore only after compression succeeds.
                    File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    if (!pictureDir.exists()) {
                        if (!pictureDir.mkdirs()) {
                            String message = "PICTURES Directory not exist.".concat("\n Can't create PICTURES directory. External Storage is mounted: " + Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
                            if (errorListener != null)
                                errorListener.onError(new Exception("pictureDir.mkdirs() is false"), "In saveImage method: " + message);
                            return new SaveResult(null, message);
                        } else {
                            messageResult = "PICTURES Directory not exist.";
                        }
                    } else {
                        messageResult = "Initialized";
                    }

                    File imageFolderFile = new File(pictureDir, folderName);
                    if (!imageFolderFile.exists()) {
                        // This replaces the earlier message instead of appending to it.
                        messageResult = "\n" + folderName + " directory not exist.";
                        if (!imageFolderFile.mkdirs()) {
                            String message = messageResult.concat("\n Can't create " + folderName + " directory to save image.");
                            if (errorListener != null)
                                errorListener.onError(new Exception("imageFolderFile.mkdirs() is false"), "In saveImage method: " + message);
                            return new SaveResult(null, message);
                        }
                    }

                    imageFile = new File(imageFolderFile, imageName);

                    imageOutStream = new FileOutputStream(imageFile);
                }

                try {
                    boolean compressResult = false;
                    if (imageOutStream != null) {
                        // Quality 100 is ignored for PNG, which is lossless. compress returns
                        // false if nothing could be written.
                        compressResult = bitmap.compress(bitmapCompressFormat, 100, imageOutStream);
                    } else {
                        if (errorListener != null)
                            errorListener.onError(new Exception("imageOutStream is null"), "In saveImage method: " + messageResult);
                    }
                    if (!compressResult) {
                        messageResult = "bitmap.compress is false";
                        // A pending row that got no image is removed rather than left behind.
                        if (imageUri != null)
                            mContext.getContentResolver().delete(imageUri, null, null);
                        imageUri = null;
                    } else {
                        String saveMessage = "Saved Successfully";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
                            contentValues.put(MediaStore.Images.Media.DATE_ADDED, (currentTime / 1000));
                            contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, (currentTime / 1000));
                            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                            // Exactly one row must be updated. Any other count is reported as a
                            // failure with a null uri.
                            int updateResult = mContext.getApplicationContext().getContentResolver().update(imageUri, contentValues, null, null);
                            if (updateResult != 1) {
                                saveMessage = "Error while update is_pending";
                                imageUri = null;
                            }
                        } else {
                            long imageLength;

                            imageLength = new File(imageFile.getAbsolutePath()).length();
                            ContentValues values = new ContentValues(8);
                            values.put(MediaStore.Images.Media.TITLE, imageName);
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                            values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
                            values.put(MediaStore.Images.Media.DATE_ADDED, (currentTime / 1000));
                            values.put(MediaStore.Images.Media.DATE_MODIFIED, (currentTime / 1000));
                            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                            // Before Q, the DATA column is what points the MediaStore row at the
                            // file written above.
                            values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
                            values.put(MediaStore.Images.Media.SIZE, imageLength);
                            imageUri = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        messageResult = saveMessage;
                    }
                } catch (Exception e) {
                    // Other exceptions are reported and swallowed. The method still returns a
                    // SaveResult with the message set so far, but with a null uri: an unfinished
                    // pending row is removed, so no failure reads as a save.
                    e.printStackTrace();
                    if (errorListener != null)
                        errorListener.onError(e, messageResult);
                    if (imageUri != null)
                        mContext.getContentResolver().delete(imageUri, null, null);
                    imageUri = null;
                } finally {
                    // This runs on every path, including failure. It recycles the caller's bitmap,
                    // so the caller must not use that bitmap after saveImage returns.
                    if (null != imageOutStream)
                        imageOutStream.close();
                    if (bitmap != null)
                        bitmap.recycle();
                }
            } catch (IOException e) {
                // An IOException from opening, writing or closing the stream is rethrown
                // unchecked. errorListener is not told about it.
                throw throwUnchecked(e);
            }
        } else {
            RuntimeException runtimeException = new RuntimeException("ImageName is incorrect. ImageName must contain extension like Abc.jpg, Abc.png or Abc.webp");
            if (errorListener != null)
                errorListener.onError(runtimeException, "In saveImage method: Image name incorrect.");
            throw runtimeException;
        }
        return new SaveResult(imageUri, messageResult);
    }


    /**
     * To get a temp file
     *
     * @param mContext Context of the app
     * @param fileName fileName with extension
     * @return temp file or null if something went wrong
     * @see ErrorListener
     */
    @Nullable
    public static File getTempFile(Context mContext, String fileName, ErrorListener errorListener) {
        File pictureFile = null;
        // getExternalFilesDir returns null when shared storage is unavailable. In that case the
        // method reports the problem and returns null.
        File pictureDir = mContext.getExternalFilesDir("Temp");
        if (pictureDir != null) {
            if (!pictureDir.exists() && !pictureDir.mkdirs()) {
                if (errorListener != null)
                    errorListener.onError(new Exception("pictureDir.mkdirs() is false"), "In getFileFromAppSpecificTempDir method");
                return null;
            }
            pictureFile = new File(pictureDir.getPath() + File.separator + fileName);
            try {
                // An existing file is returned as it is, without truncation, so it may still hold
                // earlier content.
                if (!pictureFile.exists() && !pictureFile.createNewFile()) {
                    if (errorListener != null)
                        errorListener.onError(new Exception("pictureFile.createNewFile() is false"), "In getFileFromAppSpecificTempDir method");
                    return null;
                }
            } catch (IOException e) {
                throw throwUnchecked(e);
            }
        } else {
            if (errorListener != null)
                errorListener.onError(new Exception("pictureDir is null"), "In getFileFromAppSpecificTempDir method");
        }
        return pictureFile;
    }

    /**
     * To get list of all image Uri from a folder
     *
     * @param mContext      Context of the app
     * @param folderName    Folder name inside the Pictures directory under public storage
     * @param mimeTypes     Mime type of the image
     * @param sortOrder     Sort order will be applied
     * @param errorListener ErrorListener
     * @return List on File Uri whose mime type matches given mime type param
     * @see ErrorListener
     */
    public static List<Uri> getImageUrisFromFolder(Context mContext, String folderName, String[] mimeTypes, SortOrder sortOrder, ErrorListener errorListener) {
        List<Uri> imageList = new ArrayList<>();
        String[] projection;

        projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.MIME_TYPE
        };

        final String selection;
        final String[] selectionArgs;

        final String SeparatorString = File.separator;

        String imageFolderName;

        // The bucket name is the last path segment. "Trips/Beach" matches bucket "Beach" only when
        // DATA contains "Pictures/Trips/Beach" or "DCIM/Trips/Beach".
        if (folderName.contains(SeparatorString)) {
            String[] split = folderName.split(SeparatorString);

            imageFolderName = split[split.length - 1];
        } else
            imageFolderName = folderName;

        // Both the bucket and the path must match. This keeps out same-named folders in other
        // locations.
        selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? "
                + " AND ("
                + MediaStore.Images.Media.DATA + " LIKE ? "
                + " OR "
                + MediaStore.Images.Media.DATA + " LIKE ? )";
        selectionArgs = new String[]{
                imageFolderName,
                "%" + Environment.DIRECTORY_PICTURES + SeparatorString + folderName + "%",
                "%" + Environment.DIRECTORY_DCIM + SeparatorString + folderName + "%"
        };

        String sortOrderCode = null;
        // Any value other than NAME_ASC, including null, sorts by newest added first.
        if (sortOrder == SortOrder.NAME_ASC)
            sortOrderCode = MediaStore.Images.Media.DISPLAY_NAME + " COLLATE NOCASE ASC";
        else
            sortOrderCode = MediaStore.Images.Media.DATE_ADDED + " DESC";


        ContentResolver contentResolver = mContext.getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrderCode);

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(columnIndex);
                String mimeTypeString = cursor.getString(mimeTypeColumnIndex);
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // Rows with a null or empty MIME type are skipped, even when no filter is given.
                if (mimeTypeString != null && !mimeTypeString.equals("")) {
                    if (mimeTypes != null && mimeTypes.length > 0) {
                        for (String mimeType : mimeTypes) {
                            // This is a suffix match, so "png" and "image/png" both match
                            // "image/png". A uri is added once for each filter it matches, so
                            // overlapping filters add duplicates.
                            if (mimeTypeString.endsWith(mimeType)) {
                                imageList.add(contentUri);
                            }
                        }
                    } else
                        imageList.add(contentUri);
                }
            }
            cursor.close();
        } else {
            if (errorListener != null)
                errorListener.onError(new Exception("cursor is null"), "In getAllImageUriListFromAFolder method");
        }
        // The result is never null. A null cursor yields an empty list.
        return imageList;
    }

    /**
     * To delete a bunch of media files and get the result in a listener
     *
     * @param mContext      Activity used to start the delete request
     * @param uriList       List of the Uri of the files to be deleted
     * @param listener      DeleteListener to get success of failure response
     * @param errorListener ErrorListener to get any exception
     * @see DeleteListener
     * @see ErrorListener
     */
    public static void deleteMultipleMedia(Activity mContext, List<Uri> uriList, DeleteListener listener, ErrorListener errorListener) {
        onDeleteMediaListenerWeakReference = new WeakReference<>(listener);
        ContentResolver contentResolver = mContext.getApplicationContext().getContentResolver();
        try {
            int deletedItems = 0;
            for (Uri uri : uriList) {
                deletedItems += contentResolver.delete(uri, null, null);
            }
            // Each uri is expected to delete exactly one row, so success means the deleted row
            // count equals the list size. An empty list gives 0 == 0 and reports success.
            if (deletedItems == uriList.size()) {
                if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                    onDeleteMediaListenerWeakReference.get().onDeleteSuccess();
                    onDeleteMediaListenerWeakReference.clear();
                    onDeleteMediaListenerWeakReference = null;
                } else {
                    if (errorListener != null)
                        errorListener.onError(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                }
            } else {
                int unableToDeleteItems = uriList.size() - deletedItems;
                if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                    onDeleteMediaListenerWeakReference.get().onDeleteFailed("Unable to delete " + unableToDeleteItems + " media.");
                    onDeleteMediaListenerWeakReference.clear();
                    onDeleteMediaListenerWeakReference = null;
                } else {
                    if (errorListener != null)
                        errorListener.onError(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                }
            }
        } catch (Exception e) {
            // Any exception from the loop ends up here, including one thrown after some uris were
            // already deleted. On R and above, the whole list then goes to the system delete
            // confirmation. The result arrives later through handleActivityResult, and the
            // listener stays registered until then.
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, uriList);
                    // Request code 1234 must match the check in handleActivityResult. Otherwise
                    // the confirmation result is reported as a failure.
                    ActivityCompat.startIntentSenderForResult(mContext, pendingIntent.getIntentSender(), 1234, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                    if (errorListener != null)
                        errorListener.onError(ex, "IntentSender.SendIntentException");
                    if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                        onDeleteMediaListenerWeakReference.get().onDeleteFailed(ex.getMessage());
                        onDeleteMediaListenerWeakReference.clear();
                        onDeleteMediaListenerWeakReference = null;
                    } else {
                        if (errorListener != null)
                            errorListener.onError(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                    }
                }
            } else {
                if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                    onDeleteMediaListenerWeakReference.get().onDeleteFailed(e.getMessage());
                    onDeleteMediaListenerWeakReference.clear();
                    onDeleteMediaListenerWeakReference = null;
                } else {
                    if (errorListener != null)
                        errorListener.onError(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                }
            }
        }
    }

    /**
     * To delete a media file and get the result in a listener
     *
     * @param mContext Activity used to start the delete request
     * @param fileUri  Uri of the file to be deleted
     * @param listener DeleteListener to get success of failure response
     * @see DeleteListener
     */
    public static void deleteMedia(Activity mContext, Uri fileUri, DeleteListener listener, ErrorListener errorListener) {
        deleteMultipleMedia(mContext, Collections.singletonList(fileUri), listener, errorListener);
    }

    /**
     * To handle the result of the deleteMultipleMedia or deleteMedia
     *
     * @param requestCode   int requestCode, from your onActivityResult method
     * @param resultCode    int resultCode, from your onActivityResult method
     * @param data          Intent data, from your onActivityResult method
     * @param errorListener ErrorListener to get any exception
     * @see DeleteListener
     * @see ErrorListener
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, ErrorListener errorListener) {
        // Any other request code, or a result other than RESULT_OK, fails the pending listener
        // with "Permission Denied." and clears it. Only forward the result of the delete request
        // here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                onDeleteMediaListenerWeakReference.get().onDeleteSuccess();
                onDeleteMediaListenerWeakReference.clear();
                onDeleteMediaListenerWeakReference = null;
            } else {
                if (errorListener != null)
                    errorListener.onError(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In onActivityResult method");
            }
        } else {
            if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                onDeleteMediaListenerWeakReference.get().onDeleteFailed("Permission Denied.");
                onDeleteMediaListenerWeakReference.clear();
                onDeleteMediaListenerWeakReference = null;
            } else {
                if (errorListener != null)
                    errorListener.onError(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In onActivityResult method");
            }
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type only lets callers write "throw
        // throwUnchecked(e)" so that the code path ends there.
        throw (T) throwable;
    }


    /**
     * Enum to define method to sort list using that
     *
     * @see Enum
     */
    public enum SortOrder {
        /**
         * Name of the file in Ascending order
         */
        NAME_ASC,

        /**
         * Date Added date in Descending order
         */
        DATE_DESC,
    }

    /**
     * To handle the result of the saveImage method.
     *
     * @see Uri
     */
    public static final class SaveResult {

        /**
         * Uri of the saved file. Null if something went wrong
         */
        public final Uri uri;

        /**
         * Message of the response: Either saved successfully or show cause
         */
        public final String message;

        /**
         * A null uri means the save failed, and message then gives the cause.
         */
        public SaveResult(Uri uri, String message) {
            this.uri = uri;
            this.message = message;
        }
    }
}
