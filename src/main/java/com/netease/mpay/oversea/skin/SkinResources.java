/*
 * A Resources subclass built over a skin's AssetManager that sends each lookup either to the skin
 * or to the host's Resources, according to the id's top byte. Ids whose top byte is at least
 * SKIN_MARKER are read from the skin assets, and booleans and strings are first mapped through
 * SkinManager.toSkinId. All other ids go to baseResources.
 */
package com.netease.mpay.oversea.skin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;

public class SkinResources extends Resources {

    private final static int SKIN_MARKER = 127;
    private Resources baseResources;

    public SkinResources(Resources baseResources, AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        this.baseResources = baseResources;
    }

    @Override
    public boolean getBoolean(int id) {
        // For example, id 0x7F050003 gives 0x7F050003 >> 24 = 127, so it is read from the skin,
        // while id 0x01050003 gives 1 and goes to the host.
        if (id >> 24 >= SKIN_MARKER) {
            return super.getBoolean(SkinManager.getInstance().toSkinId(id));
        } else {
            return baseResources.getBoolean(id);
        }
    }

    @Override
    public Drawable getDrawable(int id) {
        // A failing skin drawable lookup returns null instead of throwing, and a host id of 0 also
        // returns null.
        if (id >> 24 >= SKIN_MARKER) {
            try {
                return super.getDrawable(id);
            } catch (Exception e) {
                return null;
            }
        } else {
            return id == 0 ? null : baseResources.getDrawable(id);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawable(int id, Theme theme) {
        // Same routing as the one-argument form, with the given theme passed through.
        if (id >> 24 >= SKIN_MARKER) {
            try {
                return super.getDrawable(id, theme);
            } catch (Exception e) {
                return null;
            }
        } else {
            return baseResources.getDrawable(id, theme);
        }
    }

    @Override
    public int getInteger(int id) {
        if (id >> 24 >= SKIN_MARKER) {
            return super.getInteger(id);
        } else {
            return baseResources.getInteger(id);
        }
    }

    @NonNull
    @Override
    public XmlResourceParser getLayout(int id) {
        // The id is used as given, with no toSkinId mapping, so callers must pass an id that is
        // already valid in the skin.
        if (id >> 24 >= SKIN_MARKER) {
            return super.getLayout(id);
        } else {
            return baseResources.getLayout(id);
        }
    }

    @Override
    public String getString(int id) {
        if (id >> 24 >= SKIN_MARKER) {
            return super.getString(SkinManager.getInstance().toSkinId(id));

        } else {
            return baseResources.getString(id);
        }
    }

}
