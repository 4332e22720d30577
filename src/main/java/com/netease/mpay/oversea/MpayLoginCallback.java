package com.netease.mpay.oversea;

public interface MpayLoginCallback {
    /**
     * User cancelled this login.
     */
    int ERR_CANCEL = 1000;

    /**
     * Network problem
     */
    int ERR_NETWORK = 1001;

    /**
     * Failed to login.
     */
    int ERR_LOGIN_FAILED = 1002;

    /**
     * Login api request failed.
     */
    int ERR_LOGIN_API_FAILED = 1003;

    /**
     * User closed user center.
     */
    int CLOSE_USER_CENTER = 1004;

    /**
     * Unknown error.
     */
    int ERR_UNKNOWN = 1005;

    int ERR_REQUIRE_LOGIN = 1006;

    /**
     * Your user's action is blocked.
     */
    int ERR_ACTION_BAN = 1007;

    /**
     * Returned when user enters green game.
     */
    int ENTER_GREEN_GAME = 1008;

    /**
     * <p>Called when user cancel the login operation or login failed.</p>
     *
     * @param errorCode See all callback error codes above.
     * @param errorMsg  The error message.
     */
    void onFailure(int errorCode, String errorMsg);

    /**
     * <p>Called when login succeeds.</p>
     */
    void onLoginSuccess(User user);

    /**
     * <p>Called when user logs out.</p>
     */
    void onUserLogout();

    /**
     * <p>Called when the dialog finishes.</p>
     */
    void onDialogFinish(User user);
}
