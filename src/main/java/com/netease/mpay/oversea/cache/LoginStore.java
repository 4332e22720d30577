/*
 * Persists the signed-in account for one app key and keeps several related stores in step with it.
 * getInstance creates or replaces one shared instance, which holds the current login in memory.
 * That login is loaded lazily from encrypted preferences or, in overseas regions with nothing
 * saved, from an external file holding one entry per key. saveLogin writes the login to the
 * quick-login store, the preferences and that file, then refreshes the account config and the SDK
 * state config. A login that is not valid is kept as pending and may only update config, while
 * logout and wipeLoginToken either clear stored data or route back through saveLogin.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.MapCodec;
import com.netease.mpay.oversea.image.cache.FileCache;
import com.netease.mpay.oversea.image.cache.PrefixedCache;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.model.AccountInfo;
import com.netease.mpay.oversea.login.model.AccountInfo2;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginState;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginStore extends PrefixedCache {

    /**
     * Byte form of the external file: a map whose entry "0" holds the encoded, serialized list of
     * serialized accounts.
     */
    static class AccountList {
        public ArrayList<AccountInfo> accounts = new ArrayList<>();

        /**
         * Returns null when the root map cannot be read or is empty; if entry "0" cannot be
         * decoded the result is an empty list, and entries that AccountInfo.parse rejects are
         * skipped.
         */
        public static AccountList fromBytes(byte[] bytes) {
            HashMap<String, String> map = null;
            try {
                // A payload of the wrong type surfaces as ClassCastException and is treated like
                // missing data.
                map = MapCodec.checkMap((HashMap<String, String>) MapCodec.deserialize(bytes), String.class, String.class);
            } catch (ClassCastException e1) {
                map = null;
            } catch (NullPointerException e2) {
                Logger.log(e2);
                map = null;
            }
            if (map == null || map.isEmpty()) {
                return null;
            }
            AccountList l = new AccountList();
            ArrayList<byte[]> tmpList = null;
            try {
                tmpList = MapCodec.checkedList((ArrayList<byte[]>) MapCodec.deserialize(
                        CryptoUtil.decode(map.remove("0"))), byte[].class);
            } catch (final Exception e3) {
            }
            if (tmpList != null) {
                for (byte[] tmp : tmpList) {
                    final AccountInfo info = AccountInfo.parse(tmp);
                    if (info != null) {
                        l.accounts.add(info);
                    }
                }
            }
            return l;
        }

        public byte[] toBytes() {
            ArrayList<byte[]> list = new ArrayList<byte[]>();

            if (accounts != null) {
                for (AccountInfo info : accounts) {
                    list.add(info.serialize());
                }
            }
            HashMap<String, String> root = new HashMap<String, String>();
            root.put("0", CryptoUtil.encode(MapCodec.serialize(list)));

            return MapCodec.serialize(root);
        }
    }

    /**
     * File-backed list of accounts keyed by game id, shared under a file name derived from the app
     * key; each instance only touches the entry matching its own key.
     */
    static class ExtLoginStore extends FileCache {

        ExtLoginStore(Context context, String appKey) {
            super(context, appKey, "mpay_oversea_sdk_" + appKey, false);
        }

        private void saveAccountList(AccountList l) {
            Logger.log("saveExtLoginStore", l);
            if (l == null) {
                return;
            }
            byte[] bytes = l.toBytes();
            // Uses the singleton's cipher key, so the outer instance must exist before any read or
            // write here.
            save(encrypt(instance.cipherKey, bytes));
        }

        private AccountList loadAccountList() {
            byte[] bytes = load();
            if (bytes != null) {
                return AccountList.fromBytes(decrypt(instance.cipherKey, bytes));
            }
            return null;
        }

        AccountInfo migrateLegacyFile() {
            final AccountList l = loadAccountList();
            if (l != null && l.accounts != null) {
                for (final AccountInfo info : l.accounts) {
                    // The store's key is compared with each account's game id to find this app's
                    // entry.
                    if (info.gameId.equals(key)) {
                        return info;
                    }
                }
            }
            return null;
        }

        void saveLoginInfo(LoginInfo info) {
            if (info == null) {
                return;
            }
            // Builds the entry for this key; an existing entry with the same game id is replaced,
            // others are kept.
            AccountInfo accountInfo = new AccountInfo(key,
                    info.uid,
                    info.account,
                    info.minorStatus,
                    info.ageStatus,
                    info.loginType,
                    info.needVerify);
            AccountList l = loadAccountList();
            if (l != null) {
                for (AccountInfo n : l.accounts) {
                    if (n.gameId.equals(accountInfo.gameId)) {
                        // Removing inside the for-each is only safe because the loop breaks right
                        // after.
                        l.accounts.remove(n);
                        break;
                    }
                }
            } else {
                l = new AccountList();
            }
            l.accounts.add(accountInfo);
            saveAccountList(l);
        }

        void removeAccount() {
            AccountList l = loadAccountList();
            if (l == null) {
                return;
            }
            for (AccountInfo n : l.accounts) {
                if (n.gameId.equals(key)) {
                    // Saves only when an entry was found, then breaks to avoid iterating a
                    // modified list.
                    l.accounts.remove(n);
                    saveAccountList(l);
                    break;
                }
            }
        }
    }

    private LoginType loginType = LoginType.UNKNOWN;
    private boolean overseasRegion = false;
    private boolean initialized = false;
    private AccountInfo2 config;
    private String appId;
    private String channelId;
    private LoginInfo loginInfo;
    /**
     * Last login passed to saveLogin that failed isValid; it is kept even when nothing is
     * persisted.
     */
    private LoginInfo pendingLoginInfo;
    private AccountDao quickLoginStore;
    private AccountStore accountStore;
    private ExtLoginStore extStore;
    private SdkConfigStore sdkConfigStore;
    private static LoginStore instance = null;

    private LoginStore(Context context, String appKey) {
        super(context, appKey);
        accountStore = new AccountStore(context, appKey);
        extStore = new ExtLoginStore(context, appKey);
        sdkConfigStore = new SdkConfigStore(context, appKey);
        quickLoginStore = AccountDao.getInstance(context, appKey);
    }

    /**
     * Decodes the stored string, decrypts it and parses it; any step returning null yields null.
     */
    private LoginInfo parseLoginInfo(String data, int version) {
        byte[] bytes = CryptoUtil.decode(data);
        if (bytes == null) {
            return null;
        }
        byte[] decrypted = decrypt(instance.cipherKey, bytes);
        if (decrypted != null) {
            return LoginInfo.parse(decrypted);
        }
        return null;
    }

    public static LoginStore getInstance(Context context, String appKey) {
        synchronized (LoginStore.class) {
            if (instance == null) {
                instance = new LoginStore(context, appKey);
            } else if (appKey != null && !appKey.equals(instance.key)) {
                instance = new LoginStore(context, appKey);
            }
        }
        // Region and channel id are refreshed on every call, outside the lock; channel id becomes
        // "" when the device has no auth info.
        instance.overseasRegion = PermissionChecker.isOverseasRegion(context);
        final AuthInfo authInfo = new AccountDatabase(context, appKey).getDevice().getDeviceInfo();
        if (authInfo != null)
            instance.channelId = authInfo.token;
        else
            instance.channelId = "";
        return instance;
    }

    private void updateConfig(String appId, @NonNull final LoginType type, int minorStatus, int ageStatus) {
        // Skips the write when app id, login type and both statuses are unchanged.
        if (this.appId != null && this.appId.equals(appId)
                && this.loginType == type
                && this.config.minorStatus == minorStatus
                && this.config.ageStatus == ageStatus) {
            return;
        }

        // Fixed defaults apply when no config was loaded yet.
        final int oldMinorStatus = this.config != null ? this.config.minorStatus : 102;
        final int oldAgeStatus = this.config != null ? this.config.ageStatus : 2;

        //update
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        } else {
            // without an app id the stored statuses are kept
            minorStatus = oldMinorStatus;
            ageStatus = oldAgeStatus;
        }
        // The login type is still updated even when the app id is empty.
        this.loginType = type;
        this.config = new AccountInfo2(this.key, this.appId, loginType.getCode(), minorStatus, ageStatus);
        accountStore.saveAccount(this.config);
    }

    private void syncSdkState(final LoginInfo info) {
        // Returns early when the state feature is disabled but already checked, or when the login
        // has no token.
        if ((!SdkManager.getSettings().stateEnabled && SdkManager.getSettings().stateChecked)
                || TextUtils.isEmpty(info.token)) {
            return;
        }
        final LoginState stateCfg = sdkConfigStore.getConfig();
        // Each sync turns the feature off and records the lock check from the adult flag, then
        // mirrors both values onto the global settings.
        stateCfg.enabled = false;
        stateCfg.lockChecked(info.isAdult());
        sdkConfigStore.saveConfig(stateCfg);
        SdkManager.getSettings().stateEnabled = stateCfg.enabled;
        SdkManager.getSettings().stateChecked = stateCfg.isChecked();
    }

    private synchronized void loadLoginInfo() {
        final String data = prefs.getString("data", "");
        final int v = prefs.getInt("version", 1);

        if (TextUtils.isEmpty(data)) {
            // An empty preference in an overseas region falls back to this key's entry in the
            // external file, rebuilt with empty tokens.
            if (overseasRegion) {
                // restore from the shared external store
                final AccountInfo info = extStore.migrateLegacyFile();
                if (info != null) {
                    loginInfo = new LoginInfo.Builder(info.uid,
                            null,
                            null,
                            info.account,
                            info.accountType,
                            null,
                            null,
                            true)
                            .setSecurityEmail("")
                            .setAgeStatus(info.ageStatus)
                            .setMinorStatus(info.minorStatus)
                            .build();
                    loginInfo.needVerify = info.guest;
                }
            }
        } else {
            loginInfo = parseLoginInfo(data, v);
        }
        // Stored config supplies app id and login type first; updateConfig then reconciles them
        // with the loaded login, if any.
        config = accountStore.loadAccount();

        if (config != null && !TextUtils.isEmpty((config.account))) {
            appId = config.account;
            loginType = LoginType.fromCode(config.accountType);
        }

        if (loginInfo != null) {
            updateConfig(loginInfo.account,
                    loginInfo.loginType,
                    loginInfo.minorStatus,
                    loginInfo.ageStatus);
        }
        Logger.log("LOGIN_DATA", "======read=======\n" + (loginInfo != null ? loginInfo.toString() : "loginInfo is null"));
    }

    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            loadLoginInfo();
        }
        return appId;
    }

    /**
     * A valid login replaces the current one and is persisted; an invalid one is recorded as
     * pending and handled by the branches below.
     */
    public synchronized void saveLogin(final LoginInfo info) {
        Logger.log("saveLogin", info);
        if (info == null) {
            return;
        }
        if (!info.isValid()) {
            this.pendingLoginInfo = info;
            // No account: only tokens of the same user are wiped, then the method returns without
            // persisting.
            if (TextUtils.isEmpty(info.account)) {
                if (loginInfo != null
                        && loginInfo.uid != null
                        && loginInfo.uid.equals(info.uid)) {
                    wipeLoginToken();
                }
                syncSdkState(info);
                return;
            } else {
                // Account but no current login: only the config is updated.
                if (loginInfo == null) {
                    updateConfig(info.account,
                            info.loginType,
                            info.minorStatus,
                            info.ageStatus);
                    syncSdkState(info);
                    return;
                } else if (loginInfo.uid != null
                        && loginInfo.uid.equals(info.uid)) {
                    loginInfo.token = null;
                    loginInfo.loginToken = null;

                    loginInfo.account = info.account;
                    loginInfo.minorStatus = info.minorStatus;
                    loginInfo.ageStatus = info.ageStatus;
                } else if (!SdkManager.getSettings().stateEnabled) {
                    updateConfig(info.account,
                            loginInfo.loginType,
                            info.minorStatus,
                            info.ageStatus);
                    syncSdkState(info);
                    return;
                } else {
                    loginInfo = info;
                }
            }
        } else {
            loginInfo = info;
        }

        // Persists to three places in order: quick-login store, encrypted preferences with version
        // 1, external file.
        quickLoginStore.save(loginInfo);
        final byte[] bytes = loginInfo.serialize();
        final byte[] extBytes = encrypt(instance.cipherKey, bytes);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("data", CryptoUtil.encode(extBytes));
        editor.apply();
        extStore.saveLoginInfo(loginInfo);

        updateConfig(loginInfo.account,
                loginInfo.loginType,
                loginInfo.minorStatus,
                loginInfo.ageStatus);
        syncSdkState(loginInfo);
        Logger.log("LOGIN_DATA", "======write=======\n" + (loginInfo != null ? loginInfo.toString() : "loginInfo is null"));
    }

    public synchronized AccountInfo2 getConfig() {
        if (config == null) {
            loadLoginInfo();
        }
        return config;
    }

    public LoginType getLoginType() {
        // Triggers a reload while the type is still unknown.
        if (loginType == null || (loginType == LoginType.UNKNOWN && loginType.getCode() == 0)) {
            loadLoginInfo();
        }
        return loginType;
    }

    public LoginInfo getLoginInfo() {
        // When guests are hidden no login is returned, even if one is cached.
        if (SdkManager.getSettings().hiddenGuest) {
            return null;
        }
        if (loginInfo == null) {
            loadLoginInfo();
        }
        final String logText = loginInfo != null ? loginInfo.toString() : "loginInfo is null";
        Logger.log("LOGIN_DATA", "======current:" + this.key + "=======\n" + logText);
        return loginInfo;
    }

    public synchronized LoginInfo logout() {
        Logger.log("logout");
        final LoginInfo ret = getLoginInfo();

        // A guest login stays stored but loses its tokens and must verify again; any other login
        // is removed from preferences and the external file, leaving the account config in place.
        if (ret != null && LoginType.GUEST == ret.loginType) {
            ret.token = null;
            ret.loginToken = null;
            ret.needVerify = true;
            saveLogin(ret);
        } else {
            loginInfo = null;
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("data");
            editor.apply();
            extStore.removeAccount();
        }
        Logger.log("LOGIN_DATA", "======logout=======\n" + (loginInfo != null ? loginInfo.toString() : "loginInfo is null"));
        return ret;
    }

    public void wipeLoginToken() {
        Logger.log("wipeLoginToken");
        final LoginInfo ret = getLoginInfo();

        // Saves only when a token is present; the cached login is set to the result either way, so
        // it becomes null when guests are hidden.
        if (ret != null && !TextUtils.isEmpty(ret.token)) {
            ret.token = null;
            ret.loginToken = null;
            saveLogin(ret);
        }
        loginInfo = ret;
    }

    public LoginInfo getCurrentLoginInfo() {
        return getLoginInfo();
    }

    public LoginInfo getPendingLoginInfo() {
        return pendingLoginInfo;
    }

}
