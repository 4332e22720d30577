package com.netease.mpay.oversea;

public interface RefreshCallback {
    /**
     * <p>Refresh user token succeed.</p>
     */
    void onSuccess(User user);

    /**
     * <p>Refresh user token failed.</p>
     */
    void onFailure();

    /**
     * <p>Called when the user is logged out on server side.</p>
     * <p>You should ask user to login again.</p>
     */
    void onLogout();
}
