package com.netease.mpay.oversea;

public interface SyncApiAuthCallback {
    /**
     * <p>User is not logged in.</p>
     */
    int API_NOT_LOGIN = 201;

    /**
     * <p>User account is not bound.</p>
     */
    int API_NOT_BOUND = 202;

    /**
     * <p>User account has been changed.</p>
     */
    int API_ACCOUNT_CHANGED = 203;

    /**
     * <p>Login failed.</p>
     */
    int API_LOGIN_FAILED = 204;

    /**
     * <p>API not supported this type.</p>
     */
    int API_NOT_SUPPORT = 205;

    /**
     * <p>Login success.</p>
     *
     * @param path      Api path.
     * @param authParms Auth params for login.
     */
    void onSuccess(String path, String authParms);

    /**
     * <p>Called on failure. See the callback error codes above.</p>
     */
    void onFailure(int errCode);
}
