package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.common.LoginType;

public interface PageView extends PageCallback {

    void show();

    LoginType getController();
}
