package com.ixlarel.carbon.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * An interface for a class that handles decoding Bitmaps.
 */
public interface ImageDecoder {
    /**
     * NameNotFoundException covers an unknown package named by the Uri, and IOException covers
     * read failures.
     */
    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
