package com.netease.mpay.oversea.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Where a picked picture lies, how big it is and how much to shrink it when it is read. */
public class ImageUtils {
    private static final long MAX_DECODED_SIZE = 1024 * 1024L;

    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** The power of two that brings a file of this size down to about a megabyte. */
    public static int calculateSampleSize(long size) {
        int sampleSize = 1;
        while (size / ((long) sampleSize * sampleSize) > MAX_DECODED_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
