/*
 * Lists how an error message is shown to the user and maps an index back to a mode.
 */
package com.netease.mpay.oversea.login2;

public enum AlertMode {
    /**
     * 不显示任何消息提示
     */
    NO_ALERTER,
    /**
     * 显示Toast消息提示
     */
    TOAST,
    /**
     * 显示Dialog消息提示
     */
    DIALOG,

    /**
     * 显示可滑动Dialog消息提示
     */
    SCROLL_DIALOG;

    /**
     * Indexes outside 0..3 fall back to DIALOG, so 3 gives SCROLL_DIALOG but 4 gives DIALOG.
     */
    public static AlertMode fromIndex(int index) {
        try {
            return AlertMode.values()[index];
        } catch (Exception e) {
        }
        return AlertMode.DIALOG;
    }
}
