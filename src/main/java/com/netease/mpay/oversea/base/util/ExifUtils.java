package com.netease.mpay.oversea.base.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/** The rotation in degrees that an image's EXIF orientation asks for. */
public class ExifUtils {
    public static int readRotation(byte[] image) throws IOException {
        return toDegrees(new ExifInterface(new ByteArrayInputStream(image)));
    }

    public static int readRotationOfFile(File file) throws IOException {
        return toDegrees(new ExifInterface(file.getAbsolutePath()));
    }

    private static int toDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
