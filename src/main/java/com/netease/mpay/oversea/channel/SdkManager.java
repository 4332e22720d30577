package com.netease.mpay.oversea.channel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.service.AccountDatabase;

/**
 * The SDK's state: the game's configuration, the device's udid, and the settings that the rest of
 * the SDK reads.
 */
public class SdkManager {
    public static class Settings {
        /** The host the game named, and the one requests go to (the fastest the probe found). */
        public String defaultHost;
        public String currentHost;
        public boolean hiddenGuest;
        public boolean skipDeviceInit;
        public boolean stateEnabled = true;
        public boolean stateChecked;
        /** The path of the skin package, if the game set one. */
        public String skinPath;
        /** The game's language, with its font. */
        public GameLanguage language = GameLanguage.EN;
        public boolean ignoreStoragePermission;
        public boolean bindDisabled;
        /** The start-up waits for the storage permission page. */
        public boolean pendingInit = true;
        public boolean saveImage;
        public boolean guestBindEnabled;
    }

    /** How a start-up that failed tells the game. */
    public interface ErrorCallback {
        void onError(int errorCode, String responseContent);
    }

    /** Where each channel's web login lives. */
    public static class Router {
        public String getUrl(LoginType loginType) {
            return getSession().getChannelSubtitle(loginType);
        }
    }

    private static SdkManager instance;
    private static final Settings settings = new Settings();
    private static final ChannelConfigManager session = new ChannelConfigManager();
    private static final Router router = new Router();

    private GameConfig config;
    private String udid;
    private AppInfo appInfo;
    private boolean enableRequestPermission;
    private boolean enableRequestPermissionRetry;
    private boolean debug;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static ChannelConfigManager getSession() {
        return session;
    }

    public static Router getRouter() {
        return router;
    }

    public static GameConfig getConfig() {
        return getInstance().config;
    }

    public void init(Activity activity, String udid, GameConfig config) {
        this.udid = udid;
        applyConfig(activity.getApplicationContext(), config);
    }

    /** The game's configuration, at start or as the game changes it. */
    public void applyConfig(Context context, GameConfig config) {
        this.config = config;
        this.debug = config.debug;
        this.appInfo = new AppInfo(context, config.gameId);
        settings.defaultHost = config.host;
        settings.currentHost = config.host;
        if (config.language != null) {
            settings.language = config.language;
        }
    }

    public String getGameId() {
        return config.gameId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUdid() {
        return udid;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public GameLanguage getLanguage() {
        return settings.language;
    }

    public void setLanguage(GameLanguage language) {
        settings.language = language;
    }

    public void setSaveImage(boolean saveImage) {
        settings.saveImage = saveImage;
    }

    public boolean isEnableRequestPermissionRetry() {
        return enableRequestPermissionRetry;
    }

    public void setEnableRequestPermissionRetry(boolean enable) {
        enableRequestPermissionRetry = enable;
    }

    public void setSkinPath(String skinPath) {
        settings.skinPath = skinPath;
    }

    public boolean isEnableRequestPermission() {
        return enableRequestPermission;
    }

    public void setEnableRequestPermission(boolean enable) {
        enableRequestPermission = enable;
    }

    public boolean canUseSkin() {
        return !TextUtils.isEmpty(settings.skinPath);
    }

    public boolean isChannelAllowed(int code) {
        if (config != null && config.isForbidden(code)) {
            return false;
        }
        return !(settings.hiddenGuest && code == LoginType.GUEST.getCode());
    }

    /**
     * A request failed as if the account server were not there: the host that the probe picked is
     * dropped, and requests go back to the game's own host.
     */
    public void handleAccountNotExist(Activity activity) {
        new AccountDatabase(activity, getGameId()).getHost().removeHost();
        settings.currentHost = settings.defaultHost;
    }
}
