/*
 * Keeps one byte array in a file, either in the app's external cache directory (falling back to
 * the internal files directory) when unrestricted, or in a fixed preference tree on external
 * storage otherwise. The constructor works out a per-app subdirectory from the app id, creates the
 * directories, and fixes two paths: the current file inside that subdirectory and a legacy file
 * directly in the base directory. Both save and load first call migrateLegacyFile, which copies
 * the legacy file across once. In restricted mode every read and write also needs
 * PermissionChecker.hasPermission; without it, writes are skipped and load returns null.
 */
package com.netease.mpay.oversea.image.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FileCache extends InterleaveCodec {
    private Context context;
    private String name;
    private boolean unrestricted;
    /**
     * Null when the app id is empty; otherwise holds one directory name.
     */
    private String[] subDirs;
    private String baseName;
    /**
     * Same file as legacyPath when subDirs is null, because both paths are then built from the
     * same base directory and name.
     */
    private String cacheFilePath;
    private String legacyPath;

    public static class PathHelper {
        public static String getFilePath(@NonNull Context context, String fileName, boolean unrestricted) {
            return joinPath(context, null, fileName, unrestricted);
        }

        /**
         * Builds a directory path that always ends with a separator. For example, restricted mode
         * with subDirs {"abc"} gives "<external storage>/netease/mpay/oversea/preference/abc/".
         */
        @SuppressLint("SdCardPath")
        public static String buildDirPath(@NonNull Context context, String[] subDirs, boolean unrestricted) {
            StringBuilder path;
            if (unrestricted) {

                File cacheDir = context.getExternalCacheDir();
                // External cache can be missing or read-only, for example when storage is
                // unmounted, so the internal files directory is used instead.
                if (cacheDir == null || !cacheDir.canWrite()) {
                    cacheDir = context.getFilesDir();
                }
                path = new StringBuilder(cacheDir.getAbsolutePath());
            } else {
                String strPath = Environment.getExternalStorageDirectory().getPath();
                // An empty external storage path falls back to the literal "/sdcard".
                if (strPath.equals("")) {
                    strPath = "/sdcard";
                }
                path = new StringBuilder(strPath);
                path.append(File.separator);
                path.append("netease");
                path.append(File.separator);
                path.append("mpay");
                path.append(File.separator);
                path.append("oversea");
                path.append(File.separator);
                path.append("preference");
            }
            path.append(File.separator);
            // Each subdirectory is followed by a separator, so the result is always ready to have
            // a file name appended.
            if (subDirs != null) {
                for (String subDir : subDirs) {
                    path.append(subDir);
                    path.append(File.separator);
                }
            }
            return path.toString();
        }

        private static String joinPath(@NonNull Context context, String[] subDirs, String fileName, boolean unrestricted) {
            // Plain concatenation works because buildDirPath always ends with a separator.
            return buildDirPath(context, subDirs, unrestricted) + fileName;
        }

        private static void createDirs(@NonNull Context context, String[] subDirs, boolean unrestricted) {
            File file = new File(buildDirPath(context, subDirs, unrestricted));
            // mkdirs also returns false when the directory already exists, so the result is only
            // logged and never checked.
            boolean ret = file.mkdirs();
            Logger.log("createPath:" + file.getPath() + ", result:" + ret);
        }
    }

    public FileCache(Context appContext, String key, String name, boolean unrestricted) {
        super(key);
        // An Activity is swapped for its application context so that this object does not hold a
        // reference to the Activity.
        if (appContext instanceof Activity) {
            this.context = appContext.getApplicationContext();
        } else {
            this.context = appContext;
        }
        if (this.context == null) {
            this.context = appContext;
        }
        this.unrestricted = unrestricted;
        this.name = name;
        this.baseName = this.name;

        String appId = SdkManager.getInstance().getAppInfo().getAppId();

        // Files are kept in a per-app subdirectory named after the hashed app id.
        if (TextUtils.isEmpty(appId)) {
            subDirs = null;
        } else {
            // The directory name is the encoded digest of the app id's bytes, so each app id gets
            // its own folder.
            subDirs = new String[]{CryptoUtil.encode(CryptoUtil.digest(appId.getBytes()))};
        }

        // The base directory is created first, then the per-app directory inside it.
        PathHelper.createDirs(appContext, null, unrestricted);
        PathHelper.createDirs(appContext, subDirs, unrestricted);

        cacheFilePath = PathHelper.joinPath(appContext, subDirs, baseName, unrestricted);
        legacyPath = PathHelper.getFilePath(appContext, this.name, unrestricted);
    }

    // Copies the file from the old location into the per-app directory if it is not there yet.
    private synchronized void migrateLegacyFile() {
        // Same permission gate as load and writeFile: without the permission in restricted mode,
        // nothing is migrated.
        if (!unrestricted && !PermissionChecker.hasPermission(context)) {
            return;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File newFile = new File(cacheFilePath);
            File oldFile = new File(legacyPath);
            // A copy happens only when the new file is missing and the old one exists, so it runs
            // at most once per file. The old file is left in place, and when both paths are the
            // same file this never copies.
            if (!newFile.exists() && oldFile.exists()) {
                newFile.createNewFile();

                inputStream = new FileInputStream(oldFile);
                fileOutputStream = new FileOutputStream(newFile);

                byte[] buf = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = inputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, length);
                }

            }
        } catch (IOException ex) {
            Logger.log(ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ex) {
                Logger.log(ex);
            }
        }
    }

    private void writeData(String[] subDirs, byte[] data) {
        writeFile(subDirs, data, cacheFilePath);
    }


    private void writeFile(String[] subDirs, byte[] data, String filePath) {
        if (data == null) {
            return;
        }

        if (!unrestricted && !PermissionChecker.hasPermission(context)) {
            return;
        }

        Logger.log("writeTo:" + Arrays.toString(this.subDirs) + ", file:" + filePath);

        FileOutputStream fos = null;
        try {
            File file = new File(filePath);

            // An existing file is deleted and created again, so the write replaces its contents
            // instead of adding to them.
            if (file.exists()) {
                file.delete();
            }

            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                boolean ret = parentFile.mkdirs();
                Logger.log("createPath:" + parentFile.getPath() + ", result:" + ret);
            }

            file.createNewFile();

            fos = new FileOutputStream(file);
            fos.write(data);

        } catch (Exception e) {
            // Failures are only logged, so callers of save cannot tell whether the write
            // succeeded.
            Logger.log(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }


    }

    private void writeLegacy(byte[] aBytes) {
        File oldFile = new File(legacyPath);
        // The legacy copy is kept in step only when it already exists; it is never created here.
        if (oldFile.exists()) {
            writeFile(null, aBytes, legacyPath);
        }

    }

    /**
     * Migrates first, then writes the value to the per-app file, then mirrors it to the legacy
     * file if that file still exists. A null value writes nothing.
     */
    protected void save(byte[] value) {
        migrateLegacyFile();
        writeData(subDirs, value);
        writeLegacy(value);
    }

    protected byte[] load() {
        if (!unrestricted && !PermissionChecker.hasPermission(context)) {
            return null;
        }

        FileInputStream fis = null;
        try {
            migrateLegacyFile();

            File file = new File(cacheFilePath);
            if (!file.exists()) {
                return null;
            }

            fis = new FileInputStream(file);
            // Reads the whole file into a buffer sized by available(). The result is null when the
            // file is missing, the permission is absent, or an exception occurs.
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);

            return buffer;
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return null;
    }
}
