/*
 * Holds the parsed game configuration that GameConfigRequest builds and StartupFlow stores in the
 * session. Login channels are kept three ways: channelMap by type, channelList sorted by display
 * priority through sortChannels, and channelOrder holding the types ordered by loginPriority.
 * putChannel keeps all three in step. Nested classes carry text overrides, icon data, host-list
 * settings and quick-login flags. preloadIcons fills the bitmap cache with channel icons on a
 * background thread, once per instance.
 */
package com.netease.mpay.oversea.init.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.image.cache.BitmapCache;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GameConfig2 extends ApiResult {

    /**
     * Set after the preload thread has queued every icon. It is read and written under this
     * object's monitor.
     */
    public boolean loaded = false;
    public int loginStyle = 1;
    public int loginPageStyle = 1;
    /**
     * A value of 2 makes isLoginAllowed false. The default of 1 allows login.
     */
    public int persistence = 1;

    /**
     * All texts start as null and are replaced only when the reply has a text object.
     */
    public TextConfig text = new TextConfig(null, null, null, null, null);

    // channel type -> login channel
    public HashMap<LoginType, LoginChannel> channelMap = new HashMap<LoginType, LoginChannel>();
    public ArrayList<LoginType> channelOrder;
    public ArrayList<LoginChannel> channelList;

    public boolean debugMode = false;
    public boolean unbindEnabled = false;
    public boolean loginCheckRequired = true;
    public boolean verifyStatus = true;
    public boolean apiLogout = false;
    public String filepickerUploadUrl;
    public HostConfig hostConfig = new HostConfig();

    public String regionCode = "";
    public boolean agreementRequired = false;
    public int restoreType = 0;
    public boolean securityEmailEnabled = false;

    public ArrayList<String> jsbridgeWhitelist = new ArrayList<>();
    public ArrayList<String> urlSchemeWhitelist = new ArrayList<>();
    public QuickLoginConfig quickLogin = new QuickLoginConfig(false, false);

    public GameConfig2() {
        channelMap= new HashMap<LoginType, LoginChannel>();
        channelList = new ArrayList<LoginChannel>();
        channelOrder = new ArrayList<LoginType>();
    }

    /**
     * Returns at once if preloading already ran. Otherwise a thread re-checks loaded under the
     * same lock, so overlapping calls load icons only once. That thread holds the lock for its
     * whole loop, so putChannel and other synchronized calls wait until it finishes.
     */
    public synchronized void preloadIcons(Activity activity, String gameId) {
        if (loaded) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (GameConfig2.this) {
                    if (loaded) {
                        return;
                    }
                    for (LoginChannel channel : channelMap.values()) {
                        // A channel without a login icon is skipped entirely, including its
                        // channel icon. A missing channel icon only skips its own two loads.
                        if (channel != null && channel.icon != null) {
                            BitmapCache.getInstance().load(channel.icon.background);
                            BitmapCache.getInstance().load(channel.icon.smallIcon);

                            if (null == channel.channelIcon) {
                                continue;
                            }
                            BitmapCache.getInstance().load(channel.channelIcon.background);
                            BitmapCache.getInstance().load(channel.channelIcon.smallIcon);
                        }
                    }
                    loaded = true;
                }
            }
        }).start();
    }

    /**
     * Drops any earlier channel of the same type, appends the new one to channelList, and inserts
     * its type before the first type with a larger loginPriority, so equal priorities keep arrival
     * order. Example: with existing priorities [0, 5], a new 5 goes to the end ([0, 5, 5]) and a
     * new 3 goes between them ([0, 3, 5]). Null arguments are ignored.
     */
    public synchronized void putChannel(@NonNull LoginType channelType, LoginChannel channel) {
        if(channelType == null || channel == null)
            return;

        // Map.remove gives the old channel or null. channelList holds no nulls, so removing null
        // changes nothing.
        channelList.remove(channelMap.remove(channelType));
        channelMap.put(channelType, channel);

        channelList.add(channel);

        channelOrder.remove(channelType);
        int idx = 0;
        for(; idx < channelOrder.size(); ++idx) {
            // Every type in channelOrder has a map entry, because both are added together, so
            // current is never null here.
            LoginChannel current = channelMap.get(channelOrder.get(idx));
            if(channel.loginPriority < current.loginPriority)
                break;
        }
        channelOrder.add(idx, channelType);
    }

    public boolean isLoginAllowed() {
        return persistence != 2;
    }

    /**
     * Sorts channelList ascending by priority. Collections.sort is stable, so equal priorities
     * keep insertion order. channelOrder is left as putChannel built it.
     */
    public void sortChannels() {
        Collections.sort(channelList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((LoginChannel) lhs).priority - ((LoginChannel) rhs).priority;
            }
        });
    }

    public static class TextConfig {
        public final String bindUserDescription;
        public final String switchAccountDescription;
        public final String loadUserConfirm;

        public final String switchOtherAccounts;
        public final String switchRecentAccounts;

        public TextConfig(String bindUserDescription, String switchAccountDescription,
                          String loadUserConfirm, String switchOtherAccounts, String switchRecentAccounts) {
            this.bindUserDescription = bindUserDescription;
            this.switchAccountDescription = switchAccountDescription;
            this.loadUserConfirm = loadUserConfirm;

            this.switchOtherAccounts = switchOtherAccounts;
            this.switchRecentAccounts = switchRecentAccounts;
        }
    }

    /**
     * A channel is enabled only when the server flag is true and SdkManager.isChannelAllowed
     * accepts its type code. channelType must be non-null, because getCode is called on it.
     */
    public static class LoginChannel {
        public final LoginType channelType;
        public final boolean enabled;
        public final ArrayList<String> permissions;// 权限
        public final String url;// 渠道url

        public final LoginIcon icon;
        public final ChannelIcon channelIcon;
        public final String apiType;// 渠道api类型
        public final int priority;//排序优先级
        public final int loginPriority;//登录优先级

        public LoginChannel(LoginType channelType, boolean enabled, String url, LoginIcon icon,
                            ChannelIcon channelIcon, String apiType, int priority, int loginPriority) {
            this.channelType = channelType;
            this.enabled = enabled && SdkManager.getInstance().isChannelAllowed(channelType.getCode());
            this.permissions = new ArrayList<String>();
            this.url = url;
            this.icon = icon;
            this.channelIcon = channelIcon;
            this.apiType = apiType;
            this.priority = priority;
            this.loginPriority = loginPriority;
        }

        /**
         * Null or empty permissions are dropped.
         */
        public void addPermission(String permission) {
            if (TextUtils.isEmpty(permission)) {
                return;
            }

            permissions.add(permission);
        }
    }

    /**
     * hasSmallIcon and hasBackground are fixed at construction as non-empty checks of the given
     * strings. bindText is the one field ChannelIcon lacks.
     */
    public static class LoginIcon {
        public final String background;
        public final String color;
        public final String label;
        public final String smallIcon;
        public final boolean hasSmallIcon;
        public final boolean hasBackground;
        public final String bindText;

        public LoginIcon(String background, String color, String text, String bindText, String smallIcon) {
            this.background = background;
            this.color = color;
            this.label = text;
            this.bindText = bindText;
            this.smallIcon = smallIcon;
            this.hasSmallIcon = !TextUtils.isEmpty(smallIcon);
            this.hasBackground = !TextUtils.isEmpty(background);
        }
    }

    public static class ChannelIcon {
        public final String background;
        public final String color;
        public final String label;
        public final String smallIcon;
        public final boolean hasSmallIcon;
        public final boolean hasBackground;

        public ChannelIcon(String background, String color, String text, String smallIcon) {
            this.background = background;
            this.color = color;
            this.label = text;
            this.smallIcon = smallIcon;
            this.hasSmallIcon = !TextUtils.isEmpty(smallIcon);
            this.hasBackground = !TextUtils.isEmpty(background);
        }
    }

    /**
     * expireTime is in seconds, which HostSpeedTester multiplies by 1000. version is compared with
     * the cached version to decide on a new speed test. An empty domain list means the default
     * host is used.
     */
    public static class HostConfig {
        public long expireTime = 0;
        public String version = "";
        public ArrayList<String> domains = new ArrayList<String>();
    }

    public static class QuickLoginConfig {
        public boolean enabled;
        public boolean showRole;

        public QuickLoginConfig(boolean enabled, boolean showRole) {
            this.enabled = enabled;
            this.showRole = showRole;
        }
    }
}
