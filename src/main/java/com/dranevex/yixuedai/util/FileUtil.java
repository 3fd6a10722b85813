/*
 * Resolves a file name against the external storage root, only while that storage is mounted for
 * reading and writing.
 */
package com.dranevex.yixuedai.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * The path of fileName in the root of external storage, or null when no storage is mounted.
     */
    public static String getSdCardFilePath(String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // Only builds the path; the file need not exist.
        return new File(Environment.getExternalStorageDirectory(), fileName).getPath();
    }
}
