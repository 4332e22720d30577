package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import com.netease.unisdk.gmbridge5.log.NgLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtil {
    private static final String TAG = "gm_bridge#file";

    /**
     * 图片存放目录（res/xml/gmbridge_file_paths.xml 经 GmFileProvider 共享）下的一个新文件路径
     */
    public static String getImgSavePath(Context context) {
        File dir = new File(context.getCacheDir(), "gmbridge");
        if (!dir.exists() && !dir.mkdirs()) {
            NgLog.w(TAG, "mkdirs failed : " + dir);
            return null;
        }
        return new File(dir, "img_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    public static String readAssetsFileAsString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            NgLog.w(TAG, "readAssetsFileAsString " + fileName + " : " + e.getMessage());
            return null;
        }
    }
}
