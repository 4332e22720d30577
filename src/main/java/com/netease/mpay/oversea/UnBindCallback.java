package com.netease.mpay.oversea;

public interface UnBindCallback {
    /**
     * Network problem
     */
    int ERR_NETWORK = 3001;
    /**
     * Failed to unbind.
     */
    int ERR_UNBIND_FAILED = 3002;
    /**
     * User should login first.
     */
    int ERR_REQUIRE_LOGIN = 3003;
    /**
     * Type not supported.
     */
    int ERR_NOT_SUPPORT_TYPE = 3004;
    /**
     * Unknown error.
     */
    int ERR_UNKNOWN = 3005;

    void onFailure(int errorCode, String errorMsg);

    /**
     * <p>Called when unbinding succeeds.</p>
     */
    void onSuccess(User user);

    /**
     * <p>Called when the user is logged out on server side.</p>
     * <p>You should ask user to login again.</p>
     */
    void onLogout();
}
