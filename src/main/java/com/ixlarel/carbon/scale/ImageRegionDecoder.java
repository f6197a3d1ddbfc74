/*
 * Declares region decoding operations. init takes a Context and Uri, returns a Point, and may
 * throw; decodeRegion returns a Bitmap for a Rect at a sample size. isReady and recycle report and
 * end the decoder's state.
 */
package com.ixlarel.carbon.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

/**
 * An interface for a class that handles decoding Bitmap regions.
 */
public interface ImageRegionDecoder {
    Point init(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();
}
