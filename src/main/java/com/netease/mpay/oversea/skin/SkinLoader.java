/*
 * Builds the host bundle from the given context, then tries to build a skin bundle from an APK
 * file. The file is either a path on disk or a bare asset name that is first copied into the app's
 * private skin directory. The skin is loaded only after SkinVerifier accepts it, and its resources
 * and theme are layered over the host ones. Any failure leaves the skin bundle null while the host
 * bundle stays usable.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;

class SkinLoader {

    private SkinBundle skinData;
    private SkinBundle defaultData;

    SkinLoader(Context _context, String _skin_path) {
        try {
            skinData = new SkinBundle();
            defaultData = new SkinBundle();
            skinData.path = _skin_path;
            // Both bundles record the same skin path, but only the skin bundle's resources come
            // from that file.
            defaultData.path = _skin_path;

            defaultData.resources = _context.getResources();
            defaultData.theme = _context.getTheme();
            defaultData.assets = _context.getAssets();
            try {
                PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                defaultData.packageName = packageInfo.packageName;
            } catch (Exception e) {
                // An empty package name lets construction go on when the package lookup fails.
                defaultData.packageName = "";
            }

            loadSkin(_context, _skin_path);
        } catch (Exception e) {
            skinData = null;
        }
    }

    private void loadSkin(Context _context, String _skin_path) {

        File skinFile = new File(_skin_path);
        String filePath = skinFile.getName();
        // The destination keeps only the file's name, so sources with the same name share one copy
        // in the skin directory.
        String destPath = _context.getDir("skin", Context.MODE_PRIVATE).getPath() + File.separator + filePath;

        try {
            if (skinFile.getParent() == null) {
                // a bare file name refers to a bundled asset, copied out before use
                SkinUtils.copyAsset(_context, destPath, _skin_path);
                _skin_path = destPath;
            } else {
                if (!skinFile.exists()) {
                    throw new IOException("file not exist!!");
                }
            }

            SkinVerifier verifier = new SkinVerifier(_context, _skin_path);
            if (!verifier.isSupported(_skin_path)) {
                skinData = null;
                return;
            }
            AssetManager assetManager = SkinUtils.createAssetManager(_context, _skin_path);
            Resources resources = SkinUtils.createResources(
                    defaultData.resources,
                    assetManager
            );
            skinData.resources = resources;
            skinData.packageName = verifier.getPackageName();
            skinData.assets = assetManager;
            // The typeface is read from the host's assets, not the skin's, because loadTypeface
            // resolves a font path from the SDK settings.
            skinData.typeface = SkinUtils.loadTypeface(defaultData.assets);
            Resources.Theme theme = resources.newTheme();
            // Copying the host theme keeps the host's theme attributes while resolving against the
            // skin resources.
            theme.setTo(defaultData.theme);
            skinData.theme = theme;
        } catch (Exception e) {
            skinData = null;
        }
    }

    SkinBundle getSkinData() {
        return skinData;
    }

    SkinBundle getDefaultData() {
        return defaultData;
    }

}
