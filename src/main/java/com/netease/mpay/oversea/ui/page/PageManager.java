/*
 * Keeps the user-center entries in a map by page key together with an ordered key list, and swaps
 * the fragment shown in the content container. loadEntries fills the map from a TabConfig.
 * selectEntry and selectEntryByKey either pass an external entry's url to an ACTION_VIEW intent or
 * call showEntry, which replaces the current NavigationFragment and records the entry as current.
 * release clears activity and fragment, and showEntry casts activity, so no navigation call may
 * follow release.
 */
package com.netease.mpay.oversea.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.securemail.SecurityMailItems;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.channel.NavigationFragment;
import com.netease.mpay.oversea.l.api.TabConfig;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PageManager {
    private HashMap<String, PageEntry> entries;
    private ArrayList<String> keys;
    private Activity activity;
    private Fragment fragment;
    private PageEntry currentEntry;

    public PageManager(Activity activity) {
        this.activity = activity;
        entries = new HashMap<String, PageEntry>();
        keys = new ArrayList<String>();
    }

    /**
     * A null or empty url is ignored. A failed start, such as when no app can handle the URI, is
     * swallowed, so the user sees nothing happen.
     */
    private synchronized void openUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public PageEntry getEntry(String entryName) {
        return entries.get(entryName);
    }

    /**
     * A null config leaves the state unchanged. A later tab with an existing key overwrites the
     * earlier entry, and mode comes from the key's email step type. keys is assigned the
     * TabConfig's own names list by reference.
     */
    public void loadEntries(TabConfig tabConfig, TransmissionData.LoginData loginData) {
        if (tabConfig == null) {
            return;
        }
        for (final PageConfig pageConfig : tabConfig.tabs) {
            entries.put(pageConfig.key, new PageEntry(SecurityMailItems.typeFromName(pageConfig.key), pageConfig, loginData));
        }
        keys = tabConfig.names;
    }

    public synchronized void showEntry(PageEntry pageEntry) {
        // Nothing happens for null or when an entry with the same key is already current. The
        // comparison is by key, so a different object with that key is not reshown. activity must
        // be a FragmentActivity or the cast below throws ClassCastException.
        if (pageEntry == null || currentEntry != null && currentEntry.key.equals(pageEntry.key)) {
            return;
        }
        WindowUtils.hideKeyboard(activity);
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        NavigationFragment newFragment = new NavigationFragment.Builder()
                .setPageManager(this)
                .setPageInfo(pageEntry)
                .build();

        if (fragment != null && fragment != newFragment) {
            transaction.remove(fragment);
        }
        if (newFragment.isAdded()) {
            transaction.show(newFragment).commitAllowingStateLoss();
            newFragment.onBackPressed();
        } else {
            // The container id goes through SkinManager.toSkinId, so an active skin's layout
            // supplies its own id.
            transaction.add(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__uc_content), newFragment);
            // commitAllowingStateLoss avoids the exception a plain commit throws after the
            // activity has saved its state.
            transaction.commitAllowingStateLoss();
        }
        // The shown entry replaces whatever the map held under its key, so getEntry returns this
        // exact object afterwards.
        entries.put(pageEntry.key, pageEntry);
        fragment = newFragment;
        currentEntry = pageEntry;
    }

    public PageEntry getCurrentEntry() {
        return currentEntry;
    }

    public boolean selectEntry(PageEntry pageEntry) {
        if (pageEntry == null) {
            return false;
        }
        // External entries never become current. The method returns false, just as it does for
        // null.
        if (pageEntry.isExternal()) {
            openUrl(pageEntry.getUrl());
            return false;
        }
        showEntry(pageEntry);
        return true;
    }

    public boolean selectEntryByKey(String key) {
        return selectEntry(entries.get(key));
    }

    public void refreshCurrent() {
        // Looks up by the current entry's pageType (its parent key), not its own key, and
        // currentEntry must not be null. Example: if "bind" with pageType "home" is current, the
        // "home" entry is shown if it was loaded.
        PageEntry pageEntry = entries.get(currentEntry.pageType);
        if (pageEntry != null) {
            showEntry(pageEntry);
        }
    }

    public void release() {
        fragment = null;
        activity = null;
    }

    /**
     * Both getters return the live collections, so changes by callers affect this manager.
     */
    public HashMap<String, PageEntry> getEntries() {
        return entries;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

}
