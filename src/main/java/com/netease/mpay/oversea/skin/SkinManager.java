/*
 * Process-wide singleton that decides whether UI resource lookups go to the host app or to a
 * loaded skin. init binds the host context, then either reuses a ready skin or loads one on a
 * background thread through LoadTask and SkinLoader, and tells the registered ChangeListeners once
 * loading ends. The skin is consulted only while currentSkin is set and state is READY, and
 * lookups then turn host ids into skin ids by entry name through toSkinId. bindContext must have
 * run, through init, inflate or a direct call, before the default-resource lookups are used.
 */
package com.netease.mpay.oversea.skin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager {

    enum State {
        NONE, INIT, READY
    }

    private static SkinManager instance;
    /**
     * True from the start of init until listeners are notified; while it is set, further init
     * calls only queue their listener.
     */
    private boolean loading = false;

    private State state = State.NONE;
    // 默认的资源
    private SkinBundle defaultSkin;
    // 当前的资源
    private SkinBundle currentSkin;
    /**
     * applied records whether a usable skin bundle exists; loadFinished records that a background
     * load has completed, whether or not it succeeded, and SkinUtils.copyAsset reads it.
     */
    private AtomicBoolean applied = new AtomicBoolean(false);
    private AtomicBoolean loadFinished = new AtomicBoolean(false);
    private ArrayList<ChangeListener> listeners = new ArrayList<>();

    private SkinManager() {

    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * Entry names always come from the host resources, so the id must belong to the host; a
     * non-null context binds the host lazily when nothing is bound yet.
     */
    private String getEntryName(Context context, int resId) {
        if (defaultSkin == null && context != null) {
            bindContext(context);
        }
        if (defaultSkin == null) {
            return null;
        }
        return defaultSkin.resources.getResourceEntryName(resId);
    }

    public int getInteger(int resId) {
        SkinBundle bundle;
        // With an active skin, the host id is mapped to the skin id that has the same entry name
        // and type, and the value is read from the skin resources.
        if (isSkinActive()) {
            resId = toSkinId(resId);
            bundle = currentSkin;
        } else {
            bundle = defaultSkin;
        }
        return bundle.resources.getInteger(resId);
    }

    public int getDimensionOffset(String dimenName) {
        int resId = getResourceId(dimenName, "dimen");
        return (isSkinActive() ? currentSkin : defaultSkin).resources.getDimensionPixelOffset(resId);
    }

    /**
     * Looks the name up in whichever bundle is in use, with that bundle's package name; as with
     * getIdentifier, the result is 0 when nothing matches.
     */
    public int getResourceId(String name, String type) {
        Resources r;
        SkinBundle b;
        if (isSkinActive()) {
            r = currentSkin.resources;
            b = currentSkin;
        } else {
            r = defaultSkin.resources;
            b = defaultSkin;
        }
        return r.getIdentifier(name, type, b.packageName);
    }

    public View inflate(Context c, int resId, @Nullable ViewGroup parent, boolean attachToRoot) {
        LayoutInflater inflater = LayoutInflater.from(c);
        String entryName = getEntryName(c, resId);
        // Only layouts whose host entry name carries the shared resource prefix are swapped; any
        // other layout, or any failure while inflating the skin layout, falls back to the host
        // layout.
        if (!isSkinActive() || entryName == null || !entryName.contains("netease_mpay_oversea__")) {
            return inflater.inflate(resId, parent, attachToRoot);
        }
        try {
            View view = inflater.inflate(getInstance().toSkinId(resId), parent, attachToRoot);
            // The skin typeface is applied to every TextView in the inflated tree.
            applyTypeface(view, currentSkin != null ? currentSkin.typeface : null);
            return view;
        } catch (Exception e) {
            return inflater.inflate(resId, parent, attachToRoot);
        }
    }

    /**
     * Listeners are notified once per load and then dropped, so each caller must pass its listener
     * again on the next init.
     */
    public synchronized void init(final Activity activity, ChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (loading) {
            return;
        }
        if (activity != null) {
            bindContext(activity);
        }
        state = State.INIT;
        loading = true;
        // With no activity, or when the SDK does not allow skins, listeners are told at once and
        // the host resources stay in use.
        if (activity == null || !SdkManager.getInstance().canUseSkin()) {
            state = State.NONE;
            loading = false;
            for (ChangeListener listener2 : listeners) {
                listener2.onSkinChanged();
            }
            listeners.clear();
            return;
        }
        // The handler is bound to the main looper so that the end of a background load notifies
        // listeners on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loading = false;
                for (ChangeListener listener2 : listeners) {
                    listener2.onSkinChanged();
                }
                listeners.clear();
            }
        };
        String skinPath = SdkManager.getSettings().skinPath;
        // A skin still ready from an earlier load is reused without touching the disk.
        boolean succeed = currentSkin != null && currentSkin.isReady();
        applied.set(succeed);
        if (applied.get()) {
            if (activity instanceof MpayActivity) {
                // For this activity type the resources are rebuilt over the activity's own
                // Resources, so its configuration and the SDK locale apply, and the typeface is
                // reloaded from its assets.
                currentSkin.resources = SkinUtils.createResources(activity.getResources(), currentSkin.assets);
                currentSkin.typeface = SkinUtils.loadTypeface(activity.getAssets());

            }
            state = State.READY;
            loading = false;
            // On this path listeners run synchronously on the caller's thread, unlike the loading
            // path.
            for (ChangeListener listener2 : listeners) {
                listener2.onSkinChanged();
            }
            listeners.clear();
            return;
        }
        Thread thread = new Thread(new LoadTask(activity, skinPath,
                new LoadCallback() {
                    @Override
                    public void onLoaded(SkinBundle skinData, SkinBundle defaultSkinData) {
                        synchronized (SkinManager.this) {
                        loadFinished.set(true);
                        // The skin takes effect only when both bundles came back; the loader's
                        // default bundle then replaces the one set by bindContext.
                        if (skinData != null && defaultSkinData != null) {
                            applied.set(true);
                            currentSkin = skinData;
                            defaultSkin = defaultSkinData;

                            state = State.READY;
                        } else {
                            applied.set(false);
                            state = State.NONE;
                        }
                        // Message 1000 only wakes the handler; handleMessage does not read its
                        // what value.
                        handler.sendEmptyMessage(1000);
                        loading = false;
                        }
                    }
                })
                , "skin-loading—thread");
        thread.start();

    }

    /**
     * Overwrites resources, assets and theme on every call, but looks up the package name only
     * once and then keeps it.
     */
    public void bindContext(Context c) {
        if (defaultSkin == null) {
            defaultSkin = new SkinBundle();
        }
        defaultSkin.resources = c.getResources();
        defaultSkin.assets = c.getAssets();
        defaultSkin.theme = c.getTheme();
        defaultSkin.path = "";
        if (TextUtils.isEmpty(defaultSkin.packageName)) {
            try {
                PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                defaultSkin.packageName = packageInfo.packageName;
            } catch (Exception e) {
                defaultSkin.packageName = "";
            }
        }
    }

    /**
     * Recurses depth-first through ViewGroups; views that are neither a TextView nor a ViewGroup
     * are left alone, and a null typeface does nothing.
     */
    public void applyTypeface(View view, Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewChild = vp.getChildAt(i);
                applyTypeface(viewChild, typeface);
            }
        }
    }

    public int getColor(int color) {
        SkinBundle bundle;
        if (isSkinActive()) {
            color = toSkinId(color);
            bundle = currentSkin;
        } else {
            bundle = defaultSkin;
        }
        return bundle.resources.getColor(color);
    }

    public SkinBundle getDefaultSkin() {
        return defaultSkin;
    }

    /**
     * Translates only ids whose top byte is at least 127 and whose host entry name carries the
     * shared prefix. For example, 0x7F0C0012 >> 24 is 127, so it is looked up, while 0x01060000 >>
     * 24 is 1, so it is returned unchanged. A name missing from the skin yields 0.
     */
    public int toSkinId(int id) {
        if (isSkinActive()) {
            if (id >> 24 >= 127) {
                // Passing a null context means no context is bound from here.
                String entryName = getEntryName(null, id);
                if (entryName == null) {
                    return id;
                }
                if (!entryName.contains("netease_mpay_oversea__")) {
                    return id;
                }

                // The type name is kept so that the skin lookup matches both name and type.
                String type = defaultSkin.resources.getResourceTypeName(id);

                id = currentSkin.resources.getIdentifier(entryName, type, currentSkin.packageName);
            }
        }
        return id;
    }

    public SkinBundle getCurrentSkin() {
        return currentSkin;
    }

    public int getDimensionOffsetById(int id) {
        SkinBundle bundle;
        if (isSkinActive()) {
            id = toSkinId(id);
            bundle = currentSkin;
        } else {
            bundle = defaultSkin;
        }
        return bundle.resources.getDimensionPixelOffset(id);
    }

    public Resources getDefaultResources() {
        return defaultSkin == null ? null : defaultSkin.resources;
    }

    /**
     * getTypeface and getResources return null, not the host values, when no skin is active.
     */
    public Typeface getTypeface() {
        return isSkinActive() ? currentSkin.typeface : null;
    }

    public Resources getResources() {
        return isSkinActive() ? currentSkin.resources : null;
    }

    /**
     * Drops the skin so that the next init loads it again; the host bundle and the queued
     * listeners are kept.
     */
    public synchronized void reset() {
        if (currentSkin != null) {
            currentSkin.reset();
        }
        currentSkin = null;
        applied.set(false);
        loadFinished.set(false);
        loading = false;
        state = State.NONE;
    }

    public boolean isLoaded() {
        return loadFinished.get();
    }

    /**
     * A skin counts as active only when a bundle is held and the last init or load ended in READY.
     */
    public boolean isSkinActive() {
        if (currentSkin == null) {
            return false;
        }
        return state == State.READY;
    }

    /**
     * Runs SkinLoader off the main thread and reports through the callback, passing nulls if an
     * Exception or Error escapes.
     */
    private static class LoadTask implements Runnable {
        Context context;
        LoadCallback callback;
        String skin_path;

        LoadTask(Context context, String skin_path, LoadCallback callback) {
            this.callback = callback;
            this.context = context;
            this.skin_path = skin_path;
            Logger.log("skin path:" + skin_path);
        }

        @Override
        public void run() {
            try {
                SkinLoader loader = new SkinLoader(context, skin_path);
                SkinBundle data = loader.getSkinData();
                SkinBundle defaultData = loader.getDefaultData();
                if (callback != null) {
                    callback.onLoaded(data, defaultData);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onLoaded(null, null);
                }
            } catch (Error e) {
                if (callback != null) {
                    callback.onLoaded(null, null);
                }
            } finally {
                // Clears the context reference once loading ends so the task no longer holds the
                // activity.
                this.context = null;
            }
        }
    }

    /**
     * Receives the loader's skin and host bundles, or two nulls on failure; a null skin bundle
     * alone means the skin file was rejected or could not be loaded.
     */
    private interface LoadCallback {
        void onLoaded(SkinBundle skinData, SkinBundle defaultSkinData);
    }

    public interface ChangeListener {
        void onSkinChanged();
    }
}
