/*
 * Holds the loaded game configuration and answers the login UI's questions about it: icon bitmaps,
 * labels, colours, bind text, permissions, whitelists and feature flags, each looked up per
 * LoginType in the config's channel map. Config readers copy the config field into a local and
 * return their own default when no config is set. Alongside the config it keeps a
 * key-to-LoginResult2 map, a queue of icon strings to preload, an auto-login flag that can
 * round-trip through a Bundle, a suspended flag and country codes. Synchronized methods guard the
 * map and the queue, and reset clears both and drops the config.
 */
package com.netease.mpay.oversea.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.Helpers;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.auth.model.LoginResult2;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.image.cache.BitmapCache;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.minor.CountryCode;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class ChannelConfigManager {
    /**
     * Results stored by putEntry and read by getEntry; created lazily, so it stays null until the
     * first putEntry or reset.
     */
    private HashMap<String, LoginResult2> entries;
    /**
     * Whether auto-login may run; starts true, and saveAutoLoginState and restoreAutoLoginState
     * carry it across a Bundle under the key "can_auto_login".
     */
    public AtomicBoolean canAutoLogin = new AtomicBoolean(true);
    private GameConfig2 config;
    /**
     * Set together with config by setConfig: true exactly when a non-null config was given, and
     * false again after reset.
     */
    private boolean configLoaded = false;
    private ArrayList<CountryCode> countryCodes;
    /**
     * Read and written only through isSuspended and setSuspended; being atomic, a value set on one
     * thread is seen on others.
     */
    private AtomicBoolean suspended = new AtomicBoolean(false);
    /**
     * Non-empty strings queued by addIconToPreload; getIconsToPreload hands out this same list,
     * and reset empties it.
     */
    private ArrayList<String> iconsToPreload = new ArrayList();
    /** This run of the SDK, as the channels that keep a session of their own (DMM) name it. */
    private final String sessionId = UUID.randomUUID().toString();

    /**
     * Fetches the background image of loginType's channel from BitmapCache at the given size;
     * useChannelIcon picks the channelIcon entry, otherwise the icon entry is used. Returns null
     * when the channel is not in the map, the chosen entry is null, or its hasBackground flag is
     * false.
     */
    private Bitmap loadAltIconBitmap(Context context, String key, boolean useChannelIcon, LoginType loginType, int width, int height) {
        Bitmap bitmap;
        GameConfig2.LoginChannel loginChannel = this.config.channelMap.get(loginType);
        if (loginChannel == null) {
            return null;
        }
        GameConfig2.ChannelIcon channelIcon = loginChannel.channelIcon;
        if (useChannelIcon) {
            if (channelIcon == null || !channelIcon.hasBackground) {
                return null;
            }
            bitmap = BitmapCache.getInstance().getBitmap(channelIcon.background, width, height);
        } else {
            GameConfig2.LoginIcon loginIcon = loginChannel.icon;
            if (loginIcon == null || !loginIcon.hasBackground) {
                return null;
            }
            bitmap = BitmapCache.getInstance().getBitmap(loginIcon.background, width, height);
        }
        return bitmap;
    }

    /**
     * Same lookup as loadAltIconBitmap, but fetches the small icon and is gated by hasSmallIcon
     * instead of hasBackground.
     */
    private Bitmap loadIconBitmap(Context context, String key, boolean useChannelIcon, LoginType loginType, int width, int height) {
        Bitmap bitmap;
        GameConfig2.LoginChannel loginChannel = this.config.channelMap.get(loginType);
        if (loginChannel == null) {
            return null;
        }
        GameConfig2.ChannelIcon channelIcon = loginChannel.channelIcon;
        if (useChannelIcon) {
            if (channelIcon == null || !channelIcon.hasSmallIcon) {
                return null;
            }
            bitmap = BitmapCache.getInstance().getBitmap(channelIcon.smallIcon, width, height);
        } else {
            GameConfig2.LoginIcon loginIcon = loginChannel.icon;
            if (loginIcon == null || !loginIcon.hasSmallIcon) {
                return null;
            }
            bitmap = BitmapCache.getInstance().getBitmap(loginIcon.smallIcon, width, height);
        }
        return bitmap;
    }

    /**
     * Returns the manager to its unloaded state. The entry map is emptied, or created if it never
     * existed, so getEntry afterwards gives null for unknown keys instead of a fresh result.
     * ActionThrottle locks are released, the preload queue is emptied, and the config is dropped,
     * so config readers fall back to their defaults until setConfig is called again.
     */
    public synchronized void reset() {
        HashMap<String, LoginResult2> map = this.entries;
        if (map != null) {
            map.clear();
        } else {
            this.entries = new HashMap<>();
        }
        ActionThrottle.resetLocks();
        this.iconsToPreload.clear();
        this.configLoaded = false;
        this.config = null;
    }

    /**
     * Null or empty strings are ignored; repeated strings are all kept, since nothing here removes
     * duplicates.
     */
    public synchronized void addIconToPreload(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        this.iconsToPreload.add(item);
    }

    /**
     * Wraps the background bitmap from loadAltIconBitmap as a Drawable. Returns null if the config
     * is missing or not marked loaded, context or loginType is null, key is empty, or that channel
     * has no background configured.
     */
    public Drawable getAltIconDrawable(Context context, String key, boolean useChannelIcon, LoginType loginType, int width, int height) {
        GameConfig2 config = this.config;
        if (config == null || !config.loaded || context == null || TextUtils.isEmpty(key) || loginType == null) {
            return null;
        }
        Bitmap loadAltIconBitmap = loadAltIconBitmap(context, key, useChannelIcon, loginType, width, height);
        if (loadAltIconBitmap == null) {
            return null;
        }
        return WindowUtils.bitmapToDrawable(context, loadAltIconBitmap);
    }

    /**
     * Small-icon counterpart of getAltIconDrawable, with the same guards and the same null
     * results.
     */
    public Drawable getIconDrawable(Context context, String key, boolean useChannelIcon, LoginType loginType, int width, int height) {
        GameConfig2 config = this.config;
        if (config == null || !config.loaded || context == null || TextUtils.isEmpty(key) || loginType == null) {
            return null;
        }
        Bitmap loadIconBitmap = loadIconBitmap(context, key, useChannelIcon, loginType, width, height);
        if (loadIconBitmap == null) {
            return null;
        }
        return WindowUtils.bitmapToDrawable(context, loadIconBitmap);
    }

    /**
     * Label of the channel icon (when useChannelIcon is set) or of the login icon for loginType;
     * null when there is no config, no channel entry or no such icon entry.
     */
    public String getIconLabel(boolean useChannelIcon, LoginType loginType) {
        GameConfig2 config = this.config;
        if (loginType == null || config == null) {
            return null;
        }
        GameConfig2.LoginChannel loginChannel = config.channelMap.get(loginType);
        if (useChannelIcon) {
            if (loginChannel == null || loginChannel.channelIcon == null) {
                return null;
            }
            return loginChannel.channelIcon.label;
        } else if (loginChannel == null || loginChannel.icon == null) {
            return null;
        } else {
            return loginChannel.icon.label;
        }
    }

    /**
     * Parses the chosen entry's color string with Color.parseColor, so "#FF0000" gives 0xFFFF0000.
     * An empty color, a missing channel or entry, or a string parseColor rejects all give null
     * instead of an exception.
     */
    public Integer getChannelColor(boolean useChannelIcon, LoginType loginType) {
        GameConfig2 config = this.config;
        if (loginType == null || config == null) {
            return null;
        }
        GameConfig2.LoginChannel loginChannel = config.channelMap.get(loginType);
        if (useChannelIcon) {
            if (loginChannel == null || loginChannel.channelIcon == null || TextUtils.isEmpty(loginChannel.channelIcon.color)) {
                return null;
            }
            try {
                return Integer.valueOf(Color.parseColor(loginChannel.channelIcon.color));
            } catch (Exception e) {
                return null;
            }
        } else if (loginChannel == null || loginChannel.icon == null || TextUtils.isEmpty(loginChannel.icon.color)) {
            return null;
        } else {
            try {
                return Integer.valueOf(Color.parseColor(loginChannel.icon.color));
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * With a null map (nothing stored and no reset yet) this returns a new empty LoginResult2, but
     * with an existing map an unknown key returns null, so callers can get either.
     */
    public synchronized LoginResult2 getEntry(String key) {
        HashMap<String, LoginResult2> map = this.entries;
        if (map == null) {
            return new LoginResult2();
        }
        return map.get(key);
    }

    // True when no storage permission request is needed or the permission is already granted
    public boolean isStoragePermissionGranted(Context context) {
        // The checks short-circuit left to right, so the permission itself is queried only when
        // requesting is enabled, the session config is loaded and the settings do not ignore
        // storage permission.
        if (!SdkManager.getInstance().isEnableRequestPermission() || !SdkManager.getSession().isConfigLoaded() || SdkManager.getSettings().ignoreStoragePermission || PermissionChecker.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return true;
        }
        return false;
    }

    /**
     * Bind text comes only from the channel's login icon, never its channel icon; null for a null
     * type or a missing config, channel or icon.
     */
    public String getBindText(LoginType loginType) {
        GameConfig2.LoginChannel loginChannel;
        GameConfig2.LoginIcon loginIcon;
        if (loginType == null) {
            return null;
        }
        GameConfig2 config = this.config;
        if (config == null || (loginChannel = config.channelMap.get(loginType)) == null || (loginIcon = loginChannel.icon) == null) {
            return null;
        }
        return loginIcon.bindText;
    }

    /**
     * Builds a JSON array of the codes of channels to show, in channelList order. MORE, INHERIT,
     * TOKEN, UNKNOWN and disabled channels are left out, and WECHAT or VK appear only when
     * SdkAvailability reports that app installed. For example, enabled GOOGLE and WECHAT entries
     * on a device without that app give an array holding only GOOGLE's code. Returns "" with no
     * config or no channel list.
     */
    public String getVisibleChannelsJson(Context context) {
        if (this.config == null || this.config.channelList == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        int size = this.config.channelList.size();
        for (int i = 0; i < size; i++) {
            GameConfig2.LoginChannel loginChannel = this.config.channelList.get(i);
            if (loginChannel.channelType != LoginType.MORE && loginChannel.channelType != LoginType.INHERIT && loginChannel.channelType != LoginType.TOKEN && loginChannel.channelType != LoginType.UNKNOWN && ((loginChannel.channelType != LoginType.WECHAT || SdkAvailability.isWechatInstalled(context)) && ((loginChannel.channelType != LoginType.VK || SdkAvailability.isVkInstalled(context)) && loginChannel.enabled))) {
                array.put(loginChannel.channelType.getCode());
            }
        }
        // A failure while serialising also returns "", the same as having no config.
        try {
            String json = array.toString();
            Logger.log("string:" + json);
            return json;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the channel's url field for loginType; null with no config or no entry for that
     * type.
     */
    public String getChannelSubtitle(LoginType loginType) {
        GameConfig2 config = this.config;
        if (config == null) {
            return null;
        }
        GameConfig2.LoginChannel loginChannel = config.channelMap.get(loginType);
        if (loginChannel == null) {
            return null;
        }
        return loginChannel.url;
    }

    /**
     * Returns the channel entry's own permissions list; null when the config, its channel map or
     * the entry is missing.
     */
    public ArrayList<String> getChannelPermissions(LoginType loginType) {
        GameConfig2 config = this.config;
        if (config == null || config.channelMap == null || this.config.channelMap.get(loginType) == null) {
            return null;
        }
        return this.config.channelMap.get(loginType).permissions;
    }

    /**
     * Reports true when no config is set; otherwise the config's isLoginAllowed decides.
     */
    public boolean isConfigReady() {
        GameConfig2 config = this.config;
        if (config == null) {
            return true;
        }
        return config.isLoginAllowed();
    }

    /**
     * Empty string until setConfig receives a non-null config; configLoaded being true means
     * config was set non-null alongside it.
     */
    public String getRegionCode() {
        return this.configLoaded ? this.config.regionCode : "";
    }

    /** The game's filepicker host, where signed consent pictures are uploaded. */
    public String getUploadUrl() {
        GameConfig2 config = this.config;
        return config == null ? null : config.filepickerUploadUrl;
    }

    /** The uid of the logged-in user, or null. */
    public String getUserId() {
        SdkManager sdk = SdkManager.getInstance();
        // Builds a new AccountDatabase for the current game id on each call and reads the stored
        // login from it.
        LoginInfo loginInfo = new AccountDatabase(sdk.getAppInfo().getContext(), sdk.getGameId()).getLogin().getLoginInfo();
        return loginInfo == null ? null : loginInfo.uid;
    }

    /**
     * Falls back to a newly built HostConfig when no config is set.
     */
    public GameConfig2.HostConfig getHostConfig() {
        GameConfig2 config = this.config;
        if (config == null) {
            return new GameConfig2.HostConfig();
        }
        return config.hostConfig;
    }

    /**
     * With no config the default is a QuickLoginConfig built with (false, false).
     */
    public GameConfig2.QuickLoginConfig getQuickLoginConfig() {
        GameConfig2 config = this.config;
        if (config == null) {
            return new GameConfig2.QuickLoginConfig(false, false);
        }
        return config.quickLogin;
    }

    public boolean isConfigLoaded() {
        return this.configLoaded;
    }

    /**
     * True when no config is set; once one is set, true only if configLoaded is true and the
     * config's loginCheckRequired flag is on.
     */
    public boolean isThirdPartyLoginAllowed() {
        GameConfig2 config = this.config;
        return config == null || (this.configLoaded && config.loginCheckRequired);
    }

    public boolean isUnbindEnabled() {
        GameConfig2 config = this.config;
        if (config == null) {
            return false;
        }
        return config.unbindEnabled;
    }

    /**
     * Null with no config, unlike getUrlSchemeWhitelist, which gives an empty list, so callers
     * must check for null here.
     */
    public ArrayList<String> getJsBridgeWhitelist() {
        GameConfig2 config = this.config;
        if (config == null) {
            return null;
        }
        return config.jsbridgeWhitelist;
    }

    public ArrayList<String> getUrlSchemeWhitelist() {
        GameConfig2 config = this.config;
        if (config == null) {
            return new ArrayList<>();
        }
        return config.urlSchemeWhitelist;
    }

    /**
     * Defaults to true with no config.
     */
    public boolean getVerifyStatus() {
        GameConfig2 config = this.config;
        if (config == null) {
            return true;
        }
        return config.verifyStatus;
    }

    /**
     * True with no config; with a config, true only when a GOOGLE channel exists and its apiType
     * is exactly "games".
     */
    public boolean isGoogleGamesOnly() {
        GameConfig2 config = this.config;
        if (config == null) {
            return true;
        }
        GameConfig2.LoginChannel loginChannel = config.channelMap.get(LoginType.GOOGLE);
        return (loginChannel == null || TextUtils.isEmpty(loginChannel.apiType) || !loginChannel.apiType.equals("games")) ? false : true;
    }

    public boolean isSecurityEmailEnabled() {
        GameConfig2 config = this.config;
        if (config == null) {
            return false;
        }
        return config.securityEmailEnabled;
    }

    /**
     * The config's channelList itself, or a new empty list with no config.
     */
    public ArrayList<GameConfig2.LoginChannel> getChannelItems() {
        GameConfig2 config = this.config;
        if (config == null) {
            return new ArrayList<>();
        }
        return config.channelList;
    }

    /**
     * Same result as getQuickLoginConfig: the config's quickLogin, or a (false, false) default.
     */
    public GameConfig2.QuickLoginConfig getLoginConfig() {
        GameConfig2 config = this.config;
        if (config == null) {
            return new GameConfig2.QuickLoginConfig(false, false);
        }
        return config.quickLogin;
    }

    /**
     * The config's channelOrder itself, or a new empty list with no config.
     */
    public ArrayList<LoginType> getChannelOrder() {
        GameConfig2 config = this.config;
        if (config == null) {
            return new ArrayList<>();
        }
        return config.channelOrder;
    }

    public GameConfig2.TextConfig getTextConfig() {
        GameConfig2 config = this.config;
        if (config == null) {
            return null;
        }
        return config.text;
    }

    /**
     * Each of these label getters returns getChannelSubtitle for its login type, which is that
     * channel's url field.
     */
    public String getInheritLabel() {
        return getChannelSubtitle(LoginType.INHERIT);
    }

    public String getSteamLabel() {
        return getChannelSubtitle(LoginType.STEAM);
    }

    public String getPsnLabel() {
        return getChannelSubtitle(LoginType.PSN);
    }

    public String getDmmLabel() {
        return getChannelSubtitle(LoginType.DMM);
    }

    /**
     * Compact only when the config's loginStyle equals 2; any other value, or no config, is not.
     */
    public boolean isCompactLayout() {
        GameConfig2 config = this.config;
        if (config == null) {
            return false;
        }
        return config.loginStyle == 2;
    }

    /**
     * Passes the config's loginPageStyle to Helpers.StatusCheck.isStatusOk; false with no config.
     */
    public boolean isFeatureEnabled() {
        GameConfig2 config = this.config;
        if (config == null) {
            return false;
        }
        return Helpers.StatusCheck.isStatusOk(config.loginPageStyle);
    }

    public boolean isAgreementRequired() {
        GameConfig2 config = this.config;
        if (config == null) {
            return false;
        }
        return config.agreementRequired;
    }

    /**
     * 0 with no config.
     */
    public int getRestoreType() {
        GameConfig2 config = this.config;
        if (config == null) {
            return 0;
        }
        return config.restoreType;
    }

    /**
     * A bundle without "can_auto_login" restores true; a null bundle leaves the flag as it is.
     */
    public void restoreAutoLoginState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        this.canAutoLogin.set(bundle.getBoolean("can_auto_login", true));
    }

    /**
     * Writes the flag under the same key restoreAutoLoginState reads.
     */
    public void saveAutoLoginState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putBoolean("can_auto_login", this.canAutoLogin.get());
    }

    /**
     * Passing null makes config readers return their defaults and sets configLoaded to false, but
     * unlike reset it keeps the entries and the preload queue.
     */
    public void setConfig(GameConfig2 config) {
        this.config = config;
        this.configLoaded = config != null;
    }

    public void setCountryCodes(ArrayList<CountryCode> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public boolean isSuspended() {
        return this.suspended.get();
    }

    public void setSuspended(boolean suspended) {
        this.suspended.set(suspended);
    }

    /**
     * Returns the live list, not a copy, so later addIconToPreload calls and reset change what the
     * caller holds, and any iteration by the caller runs outside this lock.
     */
    public synchronized ArrayList<String> getIconsToPreload() {
        return this.iconsToPreload;
    }

    /**
     * UNKNOWN, TOKEN and MORE count as enabled even with no config; any other type needs a channel
     * entry whose enabled flag is set.
     */
    public boolean isChannelEnabled(LoginType loginType) {
        if (LoginType.UNKNOWN == loginType || LoginType.TOKEN == loginType || LoginType.MORE == loginType) {
            return true;
        }
        GameConfig2 config = this.config;
        if (config == null || config.channelMap == null || this.config.channelMap.get(loginType) == null) {
            return false;
        }
        return this.config.channelMap.get(loginType).enabled;
    }

    /**
     * Fixed for the lifetime of this manager; reset does not change it.
     */
    public String getSessionId() {
        return sessionId;
    }

    public ArrayList<CountryCode> getCountryCodes() {
        return this.countryCodes;
    }

    /**
     * Creates the map on first use; for an existing key the old result is removed and the new one
     * stored in its place.
     */
    public synchronized void putEntry(String key, LoginResult2 result) {
        if (this.entries == null) {
            this.entries = new HashMap<>();
        } else {
            this.entries.remove(key);
        }
        this.entries.put(key, result);
    }
}
