/*
 * Loads images by URL into two cache levels, with the URL's hex digest as the key. Small decoded
 * bitmaps are held weakly in memory, and downloaded files are stored on disk. load queues a
 * download on one background thread; when it finishes, a bitmap under the size limit goes into the
 * memory map, a failed URL is remembered so load refuses it from then on, and the caller's
 * callback is posted to the main thread. getBitmap checks the memory map and then the disk file,
 * optionally downsampled, and never downloads. init must run before load, since it creates the
 * download queue.
 */
package com.netease.mpay.oversea.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.util.ExifUtils;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {
    public interface LoadCallback {
        void onBitmapLoaded(boolean success, String key, Bitmap bitmap);
    }

    /**
     * The limit is 20 * 1024 = 20480 bytes: a 100x50 ARGB_8888 bitmap takes 100*50*4 = 20000 bytes
     * and is kept, while a 100x60 one takes 24000 bytes and is not.
     */
    private final static long MAX_MEMORY_CACHE_SIZE_B = 20 * 1024;      //小于20k的图片缓存在内存中

    private static BitmapCache instance;

    /**
     * Uses the best size measure the running API offers: allocation size from API 19, byte count
     * from API 14, and row bytes times height before that; the result is only compared against the
     * memory limit.
     */
    private int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= 14) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private String cacheDir = null;
    private boolean initialized = false;
    private boolean diskCacheEnabled = true;
    /**
     * The map is access-ordered (third argument true) and maps a URL digest to a weak reference,
     * so the garbage collector can reclaim a bitmap and a lookup must check get() for null.
     * Entries are written from the download thread and from callers, so every access locks the
     * map.
     */
    private LinkedHashMap<String, WeakReference<Bitmap>> memoryCache = new LinkedHashMap<>(15, (float) 1.5, true);
    /**
     * Holds URLs whose download failed; load refuses them for the rest of the instance's life.
     */
    private ArrayList<String> failedUrls = new ArrayList<>();

    /**
     * Reads the whole file into memory so the same bytes feed both the EXIF rotation lookup and
     * the decoder, and a non-zero rotation yields a new rotated bitmap. Returns null for a missing
     * file, unreadable bytes or any decode error.
     */
    private Bitmap decodeFile(File f) {
        if (f == null || !f.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            byte[] imageBytes = CryptoUtil.readBytes(fis);
            if (imageBytes == null) return null;
            int degree = ExifUtils.readRotation(imageBytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (degree != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Makes two passes over the file: the first reads only the dimensions, the second decodes with
     * a power-of-two sample size. Any exception yields null, and finally closes whichever stream
     * is still open.
     */
    private Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        FileInputStream fis1 = null;
        FileInputStream fis2 = null;
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            int degree = ExifUtils.readRotationOfFile(file);
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            fis1 = new FileInputStream(file);
            BitmapFactory.decodeStream(fis1, null, options);
            fis1.close();
            // Nulling after the close keeps finally from closing the bounds stream a second time.
            fis1 = null;

            int targetWidth = options.outWidth;
            int targetHeight = options.outHeight;
            // Calculate inSampleSize
            int inSampleSize = 1;
            // Halves only while both halves still exceed the request, so the result never drops
            // below it. For 1000x800 with a 200x200 request, one step gives 500x400, then the loop
            // stops because 400/2 = 200 is not greater than 200, so inSampleSize is 2.
            while (targetWidth / 2 > reqWidth && targetHeight / 2 > reqHeight) {
                targetWidth /= 2;
                targetHeight /= 2;
                inSampleSize *= 2;
            }
            // Decode bitmap with inSampleSize set
            options = new BitmapFactory.Options();
            // A fresh Options object leaves inJustDecodeBounds off, so this pass returns pixels.
            options.inSampleSize = inSampleSize;
            fis2 = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis2, null, options);

            if (bitmap == null) return null;

            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            if (degree != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis1 != null) {
                    fis1.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (fis2 != null) {
                    fis2.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates the single shared instance on first call, under the class lock.
     */
    public static BitmapCache getInstance() {
        synchronized (BitmapCache.class) {
            if (instance == null) {
                instance = new BitmapCache();
            }
        }
        return instance;
    }

    private BitmapCache() {

    }

    /**
     * Reads only the disk file named by the URL digest, and uses sampled decoding only when both
     * limits are positive. A decoded bitmap under the size limit is also put in the memory map,
     * replacing any cleared entry.
     */
    private Bitmap decodeAndCache(String url, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(url)) return null;
        String key = CryptoUtil.toHex(CryptoUtil.digest(url.getBytes()));
        File localFile = new File(cacheDir, key);
        Bitmap bmp;
        if (maxHeight > 0 && maxWidth > 0) {
            bmp = decodeSampledFile(localFile, maxWidth, maxHeight);
        } else {
            bmp = decodeFile(localFile);
        }
        if (bmp != null) {
            long size = getBitmapSize(bmp);
            System.out.println("bitmap size :" + size);
            if (size < MAX_MEMORY_CACHE_SIZE_B) {
                synchronized (memoryCache) {
                    memoryCache.put(key, new WeakReference<>(bmp));
                }
            }
        }
        return bmp;
    }

    /**
     * Prefers the external cache directory and falls back to the internal one; images go in an
     * mpay/<dirName> subfolder, and the method returns null if that folder cannot be created.
     */
    private String getCacheDirectory(Context ctx, String dirName) {
        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir == null) cacheDir = ctx.getCacheDir();
        File mDirectory = new File(cacheDir, "mpay" + File.separator + dirName);
        if (!mDirectory.exists() && !mDirectory.mkdirs()) {
            return null;
        }
        return mDirectory.getAbsolutePath();
    }

    /**
     * A live memory entry is returned at once. Otherwise the disk copy is decoded, so a null
     * result means the image was never downloaded, was not saved, or cannot be decoded.
     */
    public Bitmap getBitmap(String url, int maxWidth, int maxHeight) {
        String key = CryptoUtil.toHex(CryptoUtil.digest(url.getBytes()));
        WeakReference<Bitmap> value;
        synchronized (memoryCache) {
            value = memoryCache.get(key);
        }
        if (value != null && value.get() != null) return value.get();
        return decodeAndCache(url, maxWidth, maxHeight);
    }

    /**
     * Runs once per instance, and later calls are ignored even with another directory name. If no
     * directory can be made, downloads still run but nothing is written to disk.
     */
    public synchronized void init(Context context, String directoryName) {
        if (initialized) return;
        cacheDir = getCacheDirectory(context, directoryName);
        if (TextUtils.isEmpty(cacheDir)) {
            diskCacheEnabled = false;
        }
        queue = new DownloadQueue(cacheDir, diskCacheEnabled);
        initialized = true;
    }

    public boolean load(String url) {
        return load(url, null);
    }

    /**
     * Returns false without queuing for an empty URL, a URL that failed before, or one already
     * waiting; true only means the download was queued. The wrapper callback runs on the download
     * thread, where it updates the memory map or the failure list, and then posts the caller's
     * callback to the main thread.
     */
    public boolean load(final String url, final LoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        synchronized (failedUrls) {
            if (failedUrls.contains(url)) return false;
        }

        return queue.enqueue(url, new LoadCallback() {

            @Override
            public void onBitmapLoaded(final boolean success, final String key, final Bitmap bitmap) {
                if (success) {
                    long size = getBitmapSize(bitmap);
                    System.out.println("bitmap size :" + size);
                    if (size < MAX_MEMORY_CACHE_SIZE_B) {
                        synchronized (memoryCache) {
                            memoryCache.put(key, new WeakReference<>(bitmap));
                        }
                    }
                } else {
                    synchronized (failedUrls) {
                        failedUrls.add(url);
                    }
                }

                if (callback != null) {
                    // Posting through a main-looper Handler lets callers touch views inside the
                    // callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoaded(success, key, bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs at most one download at a time. current holds the task in flight, and each task's
     * completion callback starts the next pending one, so tasks reach the single-thread executor
     * strictly in queue order.
     */
    private static class DownloadQueue {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final ArrayDeque<DownloadTask> pending = new ArrayDeque<>();
        private DownloadTask current;

        private String dir;
        private boolean save;

        public DownloadQueue(String dir, boolean save) {
            this.dir = dir;
            this.save = save;
        }

        public synchronized boolean enqueue(String url, LoadCallback callback) {
            // skip a url that is already waiting in the queue
            for (DownloadTask task : pending) {
                // Only waiting tasks are compared, so a URL whose download is already running can
                // be queued again.
                if (url.equals(task.url)) {
                    return false;
                }
            }
            pending.offer(new DownloadTask(dir, url, save, new LoadCallback() {
                @Override
                public void onBitmapLoaded(boolean success, String key, Bitmap bitmap) {
                    if (callback != null) callback.onBitmapLoaded(success, key, bitmap);
                    // The next task starts after the caller's callback returns and under the queue
                    // lock, so it cannot race with enqueue deciding whether to start one itself.
                    synchronized (DownloadQueue.this) {
                        current = pending.poll();
                        if (current != null) {
                            executor.submit(current);
                        }
                    }
                }
            }));
            // With nothing in flight, no completion callback will start the new task, so it is
            // started here.
            if (current == null) {
                current = pending.poll();
                if (current != null) {
                    executor.submit(current);
                }
            }
            return true;
        }
    }


    private static class DownloadTask implements Runnable {
        private String dir;
        private String url;
        private boolean save;
        private LoadCallback callback;

        public DownloadTask(String dir, String url, boolean save, LoadCallback callback) {
            this.dir = dir;
            this.url = url;
            this.save = save;
            this.callback = callback;
        }

        /**
         * Matching by substring means a header that adds parameters after the type still maps to a
         * format. Any other type gives null, and download then reports failure.
         */
        Bitmap.CompressFormat getCompressFormat(String imageType) {
            if (imageType.contains("image/jpeg")) {
                return Bitmap.CompressFormat.JPEG;
            } else if (imageType.contains("image/png")) {
                return Bitmap.CompressFormat.PNG;
            } else if (imageType.contains("image/webp")) {
                return Bitmap.CompressFormat.WEBP;
            }
            return null;
        }

        public Bitmap download(String url, String key) {
            if (TextUtils.isEmpty(url)) return null;
            File localFile = new File(dir, key);
            // An existing disk copy is decoded straight from the file without a network request.
            if (localFile.exists()) return BitmapFactory.decodeFile(localFile.getAbsolutePath());
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(2 * 1000);
                conn.setReadTimeout(5 * 1000);
                is = conn.getInputStream();
                Bitmap.CompressFormat fmt = getCompressFormat(conn.getContentType());
                if (fmt != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    if (save) {
                        fos = new FileOutputStream(localFile);
                        // Re-encodes the decoded bitmap at quality 100 in the served format, and
                        // decodeFile later reads this disk copy.
                        bitmap.compress(fmt, 100, fos);
                        fos.flush();
                    }
                    return bitmap;
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignore) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            return null;
        }

        @Override
        public void run() {
            // Uses the same URL digest as BitmapCache, so the file name and the memory key match,
            // and the callback fires exactly once with either the bitmap or a failure.
            String key = CryptoUtil.toHex(CryptoUtil.digest(url.getBytes()));
            final Bitmap bitmap = download(url, key);
            if (bitmap != null) {
                callback.onBitmapLoaded(true, key, bitmap);
            } else {
                callback.onBitmapLoaded(false, key, null);
            }
        }
    }

    private DownloadQueue queue;
}
