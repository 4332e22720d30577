package com.netease.unisdk.gmbridge5.imgupload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgManager {
    private static final String TAG = "gm_bridge#img";
    private static final String BOUNDARY = "----gmbridge" + System.currentTimeMillis();
    private static final int MAX_UPLOAD_SIZE = 2097152;// 2MB

    /**
     * 后台把图片（Uri或文件路径）压缩到2MB以内后上传到uploadInfo.url，在UI线程回调结果
     */
    public static void uploadImg(final Activity activity, final UploadInfo uploadInfo, final Object uriOrPath,
                                 final IUploadFinishListener listener) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                String path = uriOrPath instanceof Uri
                        ? createSuitableImgFile(activity, (Uri) uriOrPath, MAX_UPLOAD_SIZE)
                        : createSuitableImgFile(activity, (String) uriOrPath, MAX_UPLOAD_SIZE);
                final String info = path == null ? null : post(uploadInfo.url, new File(path));
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(info, uploadInfo.callback);
                    }
                });
            }
        });
    }

    public static String createSuitableImgFile(Activity activity, Uri uri, int maxSize) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return createSuitableImgFile(activity, readAll(in), maxSize);
        } catch (Exception e) {
            NgLog.w(TAG, "createSuitableImgFile " + uri + " : " + e.getMessage());
            return null;
        }
    }

    public static String createSuitableImgFile(Activity activity, String path, int maxSize) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return createSuitableImgFile(activity, readAll(in), maxSize);
        } catch (Exception e) {
            NgLog.w(TAG, "createSuitableImgFile " + path + " : " + e.getMessage());
            return null;
        }
    }

    // 超过maxSize时先降低JPEG质量，再逐次减半尺寸
    private static String createSuitableImgFile(Context context, byte[] data, int maxSize) throws Exception {
        if (data.length > maxSize) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            int quality = 90;
            do {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                data = out.toByteArray();
                if (quality > 50) {
                    quality -= 20;
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                            Math.max(1, bitmap.getHeight() / 2), true);
                }
            } while (data.length > maxSize);
        }
        String savePath = FileUtil.getImgSavePath(context);
        if (savePath == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(savePath)) {
            out.write(data);
        }
        return savePath;
    }

    private static String post(String url, File img) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(img)) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + img.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                out.write(readAll(in));
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                NgLog.w(TAG, "upload response code : " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            NgLog.w(TAG, "upload Exception : " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
