/*
 * Enumerates login and account flows, each carrying a numeric id and a string tag, with helpers
 * that group the quick-login and restore-account flows.
 */
package com.netease.mpay.oversea.common;

public enum LoginMode {
    BIND_USER(1, "bind_user"),
    API_BIND(2, "api_bind"),
    LOGIN(3,"login"),
    AUTO_LOGIN(4,"auto_login"),
    QUERY(5,"query"),
    SWITCH_ACCOUNT(6,"switch_account"),
    /**
     * Tags are not unique: this mode, START_NEW_GAME_WITHOUT_GUIDE and SWITCH_ACCOUNT all carry
     * "switch_account", so a tag alone cannot identify one mode.
     */
    START_NEW_GAME(7, "switch_account"),
    PAYMENT(8, "pay"),
    DYNAMIC_WEB(9,"web"),
    INHERIT_LOGIN(10, "inherit"),
    REFRESH(11, "refresh"),
    LOGIN_BIND(12, "login_bind"),
    USER_CENTER(13, "user_center"),
    START_NEW_GAME_WITHOUT_GUIDE(14, "switch_account"),
    QUICK_LOGIN(15, "quick_login"),
    QUICK_LOGIN_GUIDE(16, "quick_login"),
    QUICK_LOGIN_BIND(17, "bind_user"),
    SECURITY_EMAIL(18,"security_email"),
    RESTORE_ACCOUNT(19,"restore_account"),
    ;

    public final int id;
    public final String tag;

    LoginMode(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    /**
     * True only for the three quick-login variants; a null argument gives false.
     */
    public static boolean isQuickLogin(LoginMode type) {
        return QUICK_LOGIN == type || QUICK_LOGIN_GUIDE == type || QUICK_LOGIN_BIND == type;
    }

    public static boolean isRestoreAccount(LoginMode type) {
        return  RESTORE_ACCOUNT ==type;
    }
}
