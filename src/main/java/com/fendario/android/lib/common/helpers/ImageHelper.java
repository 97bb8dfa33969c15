package com.fendario.android.lib.common.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

    /**
     * Decodes the image file at path, halving its size until it holds at most maxPixels pixels.
     * Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap createDownSampledBitmap(String path, int maxPixels) {
        // A bounds-only decode reads the size without allocating pixels; a missing or unreadable
        // file leaves the size at zero or below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The long cast stops the pixel product overflowing int. For 4000x3000 and maxPixels
        // 3,000,000, scale 1 gives 12M and scale 2 gives 3M, so 2.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
