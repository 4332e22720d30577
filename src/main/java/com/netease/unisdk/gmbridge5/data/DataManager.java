package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * gmtoken数据：GM页面地址、token和悬浮窗菜单；以及角色id与有新消息的菜单id
 * genToken的回复: {"url":"https://...","token":"...","menus":[{"menu_id":"10001","name":"...","refer":"..."}]}
 */
public class DataManager {
    private static final String TAG = "gm_bridge#data";

    private volatile String mRoleId;
    private volatile String mUrl;
    private volatile String mToken;
    private volatile List<JSONObject> mMenus;
    private final Set<String> mRedIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    public DataManager(Context context) {
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public void setGenTokenResponse(String json) {
        try {
            JSONObject response = new JSONObject(json);
            List<JSONObject> menus = new ArrayList<JSONObject>();
            JSONArray array = response.optJSONArray("menus");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    menus.add(array.optJSONObject(i));
                }
            }
            mUrl = response.optString("url");
            mToken = response.optString("token");
            mMenus = menus;
        } catch (Exception e) {
            NgLog.w(TAG, "setGenTokenResponse error : " + e.getMessage());
        }
    }

    /**
     * 由gmtoken数据拼出refer页面的完整地址，没有gmtoken数据时返回null
     */
    public String getWholeUrl(String refer) {
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mToken)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(mUrl).buildUpon().appendQueryParameter("token", mToken);
        if (!TextUtils.isEmpty(mRoleId)) {
            builder.appendQueryParameter("role_id", mRoleId);
        }
        if (!TextUtils.isEmpty(refer)) {
            builder.appendQueryParameter("refer", refer);
        }
        return builder.build().toString();
    }

    /**
     * 悬浮窗菜单，尚无gmtoken数据时为null
     */
    public List<JSONObject> getMenus() {
        return mMenus;
    }

    public void addRedIds(String menuId) {
        if (!TextUtils.isEmpty(menuId)) {
            mRedIds.add(menuId);
        }
    }

    public void removeRedId(String menuId) {
        mRedIds.remove(menuId);
    }

    public Set<String> getRedIds() {
        synchronized (mRedIds) {
            return new LinkedHashSet<String>(mRedIds);
        }
    }
}
