/*
 * Requests the game configuration and turns the JSON reply into a GameConfig2. parseConfig reads
 * the game_config object and its sub-objects and copies flags with defaults. Through parseChannel
 * it builds one LoginChannel for each known account type, filtered by SDK availability. It then
 * sorts channels and collects the host domains and the two whitelists. The activity is kept for
 * the availability checks made while parsing.
 */
package com.netease.mpay.oversea.init.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.common.SdkAvailability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameConfigRequest extends ApiRequest {
    /**
     * Used only by parseChannel for SdkAvailability checks.
     */
    private Activity activity;

    public GameConfigRequest(Activity activity) {
        super(0, "/api/games/config");
        this.activity = activity;
    }

    /**
     * When game_config is absent, every sub-object lookup below stays null and its block is
     * skipped, leaving GameConfig2's defaults.
     */
    protected GameConfig2 parseConfig(Context context, JSONObject jsonData) {
        JSONObject gameConfig = jsonData.optJSONObject("game_config");
        JSONObject text = null;
        if (gameConfig != null) {
            text = gameConfig.optJSONObject("text");
        }

        JSONObject types = null;
        if (gameConfig != null) {
            types = gameConfig.optJSONObject("account_type");
        }

        JSONObject servers = null;
        if (gameConfig != null) {
            servers = gameConfig.optJSONObject("server_list");
        }

        JSONObject quickLogin = null;
        if (gameConfig != null) {
            quickLogin = gameConfig.optJSONObject("quick_login");
        }

        JSONObject securityEmail = null;
        if (gameConfig != null) {
            securityEmail = gameConfig.optJSONObject("security_email");
        }

        JSONArray jsBridgeWhitelist = null;
        if (gameConfig != null) {
            jsBridgeWhitelist = gameConfig.optJSONArray("jsbridge_whitelist");
        }

        JSONArray urlSchemeWhitelist = null;
        if (gameConfig != null) {
            urlSchemeWhitelist = gameConfig.optJSONArray("urlscheme_whitelist");
        }

        GameConfig2 cfg = new GameConfig2();
        cfg.debugMode = optJsonBoolean(gameConfig, "debug_mode", false);
        cfg.verifyStatus = optJsonBoolean(gameConfig, "verify_status", true);
        cfg.apiLogout = optJsonBoolean(gameConfig, "api_logout", false);
        cfg.loginStyle = optJsonInt(gameConfig, "login_style", 1);
        cfg.loginPageStyle = optJsonInt(gameConfig, "login_page_style", 1);
        cfg.persistence = optJsonInt(gameConfig, "persistence", 1);
        cfg.filepickerUploadUrl = getString(gameConfig, "filepicker_upload_url");
        if (securityEmail != null) {
            cfg.securityEmailEnabled = optJsonBoolean(securityEmail, "enable", false);
            // The fallback here is 1, while the field itself defaults to 0. So restoreType is 1
            // when security_email exists without the key, and 0 when security_email is absent.
            cfg.restoreType = optJsonInt(securityEmail, "restore_type", 1);
        }

        // Always false after parsing, overriding the field's default of true. No server key
        // affects it.
        cfg.loginCheckRequired = false;

        // Without a text object, the all-null TextConfig stays.
        if (text != null) {
            cfg.text = new GameConfig2.TextConfig(getString(text, "bind_user_description"),
                    getString(text, "switch_account_description"),
                    getString(text, "load_user_confirm"), getString(text, "switch_other_accounts"),
                    getString(text, "switch_recent_accounts"));
        }
        // Each server key maps to one LoginType, and an absent key adds no channel. line_v1 yields
        // LINE_GAME and migrate_code yields INHERIT. This call order is channelList's order before
        // sorting, and it breaks loginPriority ties in channelOrder.
        if (types != null) {
            parseChannel(cfg, types.optJSONObject("google"), LoginType.GOOGLE);
            parseChannel(cfg, types.optJSONObject("facebook"), LoginType.FACEBOOK);
            parseChannel(cfg, types.optJSONObject("vk"), LoginType.VK);
            parseChannel(cfg, types.optJSONObject("twitter"), LoginType.TWITTER);
            parseChannel(cfg, types.optJSONObject("line"), LoginType.LINE);
            parseChannel(cfg, types.optJSONObject("line_v1"), LoginType.LINE_GAME);
            parseChannel(cfg, types.optJSONObject("steam"), LoginType.STEAM);
            parseChannel(cfg, types.optJSONObject("psn"), LoginType.PSN);
            parseChannel(cfg, types.optJSONObject("nintendo"), LoginType.NINTENDO);
            parseChannel(cfg, types.optJSONObject("dmm"), LoginType.DMM);
            parseChannel(cfg, types.optJSONObject("amazon"), LoginType.AMAZON);
            parseChannel(cfg, types.optJSONObject("wechat"), LoginType.WECHAT);
            parseChannel(cfg, types.optJSONObject("guest"), LoginType.GUEST);
            parseChannel(cfg, types.optJSONObject("migrate_code"), LoginType.INHERIT);

            JSONObject ua = types.optJSONObject("unbind_account");
            if (ua != null) {
                cfg.unbindEnabled = ua.optBoolean("enable", false);
            }

        }
        // Runs even when no channels were parsed. It reorders channelList only.
        cfg.sortChannels();
        if (servers != null) {
            // org.json returns 0 and "" for missing keys. A server_list without expire therefore
            // produces a host cache that is already stale when prefetchHost checks it.
            cfg.hostConfig.expireTime = servers.optLong("expire");
            cfg.hostConfig.version = servers.optString("version");
            JSONArray domains = servers.optJSONArray("domains");
            if (domains != null) {
                int length = domains.length();
                for (int i = 0; i < length; i++) {
                    String domain = domains.optString(i);
                    // Empty entries are skipped, so the speed tester never sees a blank domain.
                    if (!TextUtils.isEmpty(domain)) {
                        cfg.hostConfig.domains.add(domain);
                    }
                }
            }
        }

        if (jsBridgeWhitelist != null) {
            int length = jsBridgeWhitelist.length();
            for (int i = 0; i < length; i++) {
                String domain = jsBridgeWhitelist.optString(i);
                if (!TextUtils.isEmpty(domain)) {
                    cfg.jsbridgeWhitelist.add(domain);
                }
            }
        }

        if (urlSchemeWhitelist != null) {
            int length = urlSchemeWhitelist.length();
            for (int i = 0; i < length; i++) {
                String domain = urlSchemeWhitelist.optString(i);
                if (!TextUtils.isEmpty(domain)) {
                    cfg.urlSchemeWhitelist.add(domain);
                }
            }

            // Logged only when the whitelist array exists.
            Logger.log("scheme whitelist:" + cfg.urlSchemeWhitelist.toString());
        }

        // Both flags default to false. Without a quick_login object, the disabled default config
        // stays.
        if (quickLogin != null) {
            boolean enable = quickLogin.optBoolean("enable", false);
            boolean showRole = quickLogin.optBoolean("show_role", false);
            cfg.quickLogin = new GameConfig2.QuickLoginConfig(enable, showRole);
        }
        return cfg;
    }

    /**
     * Does nothing for a null config. A channel is enabled only if enable, which defaults to true,
     * holds and SdkAvailability accepts the type with its api_type on this activity.
     * LoginChannel's constructor then also applies SdkManager.isChannelAllowed. A missing priority
     * is -1 and sorts before any channel with priority 0 or more. A missing login_priority is 0.
     */
    private void parseChannel(GameConfig2 gameConfig, JSONObject config,
                              LoginType channelType) {
        if (config != null) {
            String tag = config.optString("api_type", null);
            boolean enable = config.optBoolean("enable", true) && SdkAvailability.isAvailable(activity, channelType, tag);
            String loginUrl = config.optString("url", null);
            int priority = config.optInt("priority", -1);
            int loginPriority = config.optInt("login_priority", 0);

            JSONObject iconJson = config.optJSONObject("icon");
            GameConfig2.LoginIcon icon = null;
            // An icon stays null when its JSON object is absent. preloadIcons then skips that
            // channel, or just its channel icon.
            if (iconJson != null) {
                icon = new GameConfig2.LoginIcon(iconJson.optString("background", null),
                        iconJson.optString("color", null),
                        iconJson.optString("text", null),
                        iconJson.optString("bind_text", null),
                        iconJson.optString("small", null));
            }
            JSONObject channelIconJson = config.optJSONObject("channel_icon");
            GameConfig2.ChannelIcon channelIcon = null;
            if (channelIconJson != null) {
                channelIcon = new GameConfig2.ChannelIcon(channelIconJson.optString("background", null),
                        channelIconJson.optString("color", null),
                        channelIconJson.optString("text", null),
                        channelIconJson.optString("small", null));
            }

            GameConfig2.LoginChannel channel = new GameConfig2.LoginChannel(channelType, enable, loginUrl, icon, channelIcon, tag, priority, loginPriority);
            JSONArray permissions = config.optJSONArray("permissions");
            if (permissions != null) {
                int length = permissions.length();
                for (int i = 0; i < length; i++) {
                    String permission = permissions.optString(i);
                    if (!TextUtils.isEmpty(permission)) {
                        channel.addPermission(permission);
                    }
                }
            }

            // A later entry of the same type replaces an earlier one in all three channel
            // collections.
            gameConfig.putChannel(channelType, channel);
        }
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonData) {
        return parseConfig(context, jsonData);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // The request sends no parameters of its own.
        return new ArrayList<>();
    }
}
