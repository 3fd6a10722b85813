/*
 * Decodes a picture file twice: first the bounds only, to pick a power-of-two sample size, then
 * the pixels at that size.
 */
package com.dranevex.yixuedai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class BitmapUtil {

    /**
     * Longest side, in pixels, of a decoded picture.
     */
    private static final int MAX_SIZE = 1280;

    /**
     * Decodes the picture file at path, scaled down by a power of two until its longest side is at
     * most MAX_SIZE. Throws when the file is missing or not a picture.
     */
    public static Bitmap decodeBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000×3000 picture tests 4000, then 2000, then 1000, which is at most 1280, so
        // sampleSize is 4 and the result is about 1000×750. When the bounds can't be read, both
        // sizes stay negative, the loop doesn't run and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The null from decodeFile becomes an IOException, so callers never get a null bitmap.
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }

    /**
     * The preview of a chosen picture: the same decode as the upload.
     */
    public static Bitmap loadBitmap(String path) throws IOException {
        return decodeBitmap(path);
    }
}
