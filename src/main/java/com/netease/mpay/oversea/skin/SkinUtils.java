/*
 * Helpers for SkinLoader and SkinManager that open a skin APK as an AssetManager, wrap it in
 * SkinResources with the SDK's locale, load the configured font, and copy a bundled skin asset to
 * disk. createAssetManager falls back to the host assets on failure, copyAsset throws, and
 * loadTypeface swallows errors and returns null.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

public class SkinUtils {

    /**
     * Uses reflection to call addAssetPath on a fresh AssetManager; a null path or any reflection
     * failure returns the context's own assets, so the caller then reads host resources.
     */
    static AssetManager createAssetManager(Context context, String skinPath) {
        if (skinPath == null) {
            return context.getAssets();
        }
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method m = assetManager.getClass().getMethod("addAssetPath", String.class);
            m.invoke(assetManager, skinPath);
            return assetManager;
        } catch (Exception e) {
            Logger.logError(e);
            return context.getAssets();
        }
    }

    /**
     * The new Resources share the base display metrics and take the base configuration with its
     * locale set to the SDK's locale.
     */
    static Resources createResources(Resources resources, AssetManager assets) {
        Logger.log( "orientation:" + resources.getConfiguration().orientation);
        Configuration configuration = resources.getConfiguration();
        Locale locale = PermissionChecker.getLocale();
        // setLocale is used above API 17, and the locale field is set directly otherwise.
        if (Build.VERSION.SDK_INT > 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        return new SkinResources(resources, assets, resources.getDisplayMetrics(), configuration);
    }

    @Nullable
    static Typeface loadTypeface(AssetManager assets) {
        if (assets == null) {
            return null;
        }
        Typeface font = null;
        // For example, a font setting "base/assets/fonts/a.ttf" is split after the first "assets/"
        // into "fonts/a.ttf" and opened from assets, while a value without "assets" is read as a
        // file path.
        String value = SdkManager.getSettings().language.getFont();
        Logger.log( "font origin path:" + value);
        try {
            if (value != null) {
                if (value.contains("assets")) {
                    // A value that contains "assets" but not "assets/" leaves a single split part,
                    // so indexing [1] throws and the catch leaves the result null.
                    String path = value.split("assets/", 2)[1];
                    Logger.log("font path:" + path);
                    font = Typeface.createFromAsset(assets, path);
                } else {
                    font = Typeface.createFromFile(value);
                }
            }
        } catch (Exception ignored) {
        }
        return font;
    }

    static void copyAsset(Context context, String filePath, String fileName) throws IOException {
        if (filePath == null) {
            throw new IOException("file path is null");
        }
        File destFile = new File(filePath);
        // An existing copy is reused only after some load has finished; before that the asset is
        // copied again and overwrites the file.
        if (destFile.exists() && SkinManager.getInstance().isLoaded()) {
            return;
        }
        InputStream in = context.getAssets().open(fileName);
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                byte[] bytes = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks until read returns -1 or 0.
                while ((len = in.read(bytes)) > 0) {
                    out.write(bytes, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
