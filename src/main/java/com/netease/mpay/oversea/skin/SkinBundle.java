/*
 * Holds one resource set (resources, assets, theme, typeface) together with the skin file path and
 * the package name used to resolve names in it.
 */
package com.netease.mpay.oversea.skin;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

public class SkinBundle {
    public String path;
    public String packageName;
    public Resources resources;
    public AssetManager assets;
    public Resources.Theme theme;
    public Typeface typeface;

    /**
     * Typeface and package name are not needed for a bundle to count as ready.
     */
    boolean isReady() {
        return resources != null && assets != null && theme != null;
    }

    public void reset() {
        resources = null;
        assets = null;
        theme = null;
    }
}
