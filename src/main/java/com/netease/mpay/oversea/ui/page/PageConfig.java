/*
 * Describes one user-center tab as read from a JSON tab tree. parse walks a tab object recursively
 * and queues its three icons for preloading. It builds a config whose pageType is the parent's
 * key, records each child's key in entrances, and appends every node that has a key to the shared
 * allPages list. Children finish their recursion first, so they are appended before their parent.
 */
package com.netease.mpay.oversea.ui.page;

import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageConfig {

	public final String key;
	public final String pageClass;
	public final String icon;
	public final String iconPressed;
	public final String url;
	public final int type;
    /**
     * pageType stays mutable because PageEntry.setPageType writes through to it.
     */
    public String pageType;
    public final int status;
    public ArrayList<String> entrances;
    public String imagePath;
	public final String text;
	public final String iconDisabled;
	public final boolean forceShow;
	public final int openMethod;
	public final String unablePrompt;

	public PageConfig(String key, String pageType, int type, String text, int status, int openMethod, String unablePrompt, String icon, String iconPressed, String iconDisabled, String url, boolean forceShow) {
		this.key = key;
		this.icon = icon;
		this.iconPressed = iconPressed;
		this.url = url;
		this.type = type;
		this.pageType = pageType;
		this.status = status;
		this.text = text;
		this.iconDisabled = iconDisabled;
		this.forceShow = forceShow;
		this.openMethod = openMethod;
		this.unablePrompt = unablePrompt;
        this.entrances = new ArrayList<String>();
		// The class name is resolved once from the key, so it follows the key-to-class table in
		// PageClassResolver.
		pageClass = PageClassResolver.resolveClassName(key);
	}
	
	/**
	 * Loading placeholder: key "loading" resolves to LoadingFragment, with status 1, open method 2
	 * and forceShow true, so TabStyle always gives it a background.
	 */
	public static PageConfig createLoading() {
		return new PageConfig("loading", "",
		        -1, "",
				1, 2, "",
				"", "", "",
				"", true);
	}

    /**
     * Only open_method 3 counts as external. parse's default of 2 keeps a page inside the app, and
     * PageManager.selectEntry opens external pages' url instead of showing a fragment.
     */
    public boolean opensInBrowser() {
        return openMethod == 3;
    }

    public static PageConfig parse(String inheritParentKey, JSONObject tabObject, ArrayList<PageConfig> allPages) {
        if (tabObject == null) {
            return null;
        }
        // Icons are queued for preload before the key is checked, so a keyless object still queues
        // its icons even though it yields null.
        String icon = tabObject.optString("icon");
        SdkManager.getSession().addIconToPreload(icon);
        String iconPressed = tabObject.optString("icon_pressed");
        SdkManager.getSession().addIconToPreload(iconPressed);
        String iconDisabled = tabObject.optString("icon_disabled");
        SdkManager.getSession().addIconToPreload(iconDisabled);
        String url = tabObject.optString("url");
        int status = tabObject.optInt("status");
        int type = tabObject.optInt("type");
        // open_method defaults to 2 and force_show to true when absent, while status and type
        // default to 0 through optInt.
        int openMethod = tabObject.optInt("open_method", 2);
        String key = tabObject.optString("key");
        String text = tabObject.optString("text");
        String unablePrompt = tabObject.optString("unable_prompt");

        boolean forceShow = tabObject.optBoolean("force_show", true);

        // An object without a key yields null, and its entrance children are never parsed.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        PageConfig pageConfig = new PageConfig(key, inheritParentKey, type, text, status, openMethod, unablePrompt, icon, iconPressed, iconDisabled, url, forceShow);
        // 遍历当前对象的子对象
        try {
            // Each child is parsed with this key as its pageType, and keyless children are
            // skipped. If any element throws, for example one that is not a JSON object, the rest
            // of the children are skipped but this node is still added. Example:
            // {"key":"home","entrance":[{"key":"bind"},{"key":"switch"}]} appends bind, switch,
            // then home, with home.entrances = [bind, switch] and bind.pageType = "home".
            JSONArray entrance = tabObject.optJSONArray("entrance");
            if (entrance != null) {
                int size = entrance.length();
                for (int i = 0; i < size; ++i) {
                    PageConfig config = parse(key, entrance.getJSONObject(i), allPages);
                    if (config != null) {
                        pageConfig.entrances.add(config.key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(key)) {
            return  null;
        }
        allPages.add(pageConfig);
        return pageConfig;
    }

}
