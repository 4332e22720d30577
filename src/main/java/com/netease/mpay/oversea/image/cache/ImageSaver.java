/*
 * Writes a bitmap to the device gallery. When the app reports Android 10 or later it goes through
 * MediaStore; otherwise it is written as a file in a folder the caller gives, followed by a
 * media-scan broadcast. getCameraDirectory supplies the public DCIM/Camera path for that file
 * route.
 */
package com.netease.mpay.oversea.image.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.netease.mpay.oversea.channel.AppInfo;
import com.netease.mpay.oversea.channel.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver extends InterleaveCodec {

    public static final String SAVE_PATH = Environment.DIRECTORY_PICTURES + "/NetEaseGame";

    protected ImageSaver() {
        super(null);
    }

    /**
     * Creates only the last folder level and returns the path whether or not mkdir succeeded.
     */
    public static String getCameraDirectory() {
        File mDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        if (!mDirectory.exists()) {
            mDirectory.mkdir();
        }
        return mDirectory.getAbsolutePath();
    }

    /**
     * PNG is used only for the exact type "image/png"; every other type is encoded as JPEG at
     * quality 100. Returns false on any exception or failed compress, and the bitmap is recycled
     * in every outcome, so the caller must not use it afterwards.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName, String mineType) {
        OutputStream outputStream = null;
        File localFile = null;

        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        boolean isAndroidQ = appInfo.isAndroid10Plus();
        try {
            // On this route dir is ignored; the row lands under DCIM/Camera through RELATIVE_PATH,
            // which is only set when the running SDK is Q or newer.
            if (isAndroidQ) {
                ContentResolver contentResolver = appInfo.getContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mineType);
                contentValues.put(MediaStore.MediaColumns.TITLE, "MPAY");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, appInfo.getPackageName());
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
                }

                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri insertUri = contentResolver.insert(external, contentValues);
                outputStream = contentResolver.openOutputStream(insertUri);
            } else {
                localFile = new File(dir, fileName);
                if (!localFile.getParentFile().exists()) {
                    localFile.getParentFile().mkdirs();
                }

                if (!localFile.exists()) {
                    localFile.createNewFile();
                }

                outputStream = new FileOutputStream(localFile);
            }
            boolean compressed = bitmap.compress(mineType.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
            if (!compressed) {
                return false;
            }
            // Only the file route needs the scan broadcast. The stream is closed first so the
            // scanner sees the complete file, and closing it again in finally has no effect.
            if (localFile != null) {
                outputStream.close();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(localFile));
                appInfo.getContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return true;
    }


}
