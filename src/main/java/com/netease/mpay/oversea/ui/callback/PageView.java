/*
 * A PageCallback that can also be shown and tells which LoginMode it serves.
 */
package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.common.LoginMode;

public interface PageView extends PageCallback {

    void show();

    LoginMode getLoginMode();
}
