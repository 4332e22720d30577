package com.netease.ntunisdk.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads the app's assets and files, and writes files. */
public class FileUtil {
    private static final String TAG = "UniSDK FileUtil";

    public static boolean isAssetsFileExist(Context ctx, String name) {
        try {
            ctx.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readAssetsFileAsString(Context ctx, String name) {
        try {
            return read(ctx.getAssets().open(name), "UTF-8");
        } catch (IOException e) {
            com.netease.ntunisdk.base.UniSdkUtils.w(TAG, "no asset " + name);
            return null;
        }
    }

    public static String readFile(String path, String charset) {
        try {
            return read(new FileInputStream(path), charset);
        } catch (IOException e) {
            com.netease.ntunisdk.base.UniSdkUtils.w(TAG, "readFile " + path + ": " + e.getMessage());
            return null;
        }
    }

    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            com.netease.ntunisdk.base.UniSdkUtils.w(TAG, "writeFile " + path + ": " + e.getMessage());
            return false;
        }
    }

    static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
