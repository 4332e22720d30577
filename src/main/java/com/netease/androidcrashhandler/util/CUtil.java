package com.netease.androidcrashhandler.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CUtil {
	private static final String TAG = "CUtil";

	/**
	 * 读取assets中文件的内容，读取失败时返回null
	 */
	public static String getAssetFileContent(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.w(TAG, "CUtil [getAssetFileContent] " + fileName + " Exception=" + e);
			return null;
		}
	}

	/**
	 * 将字符串写入 dir 目录下名为 name 的文件
	 */
	public static boolean str2File(String content, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			LogUtils.w(TAG, "CUtil [str2File] mkdirs failed: " + dir);
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			LogUtils.w(TAG, "CUtil [str2File] Exception=" + e);
			return false;
		}
	}
}
