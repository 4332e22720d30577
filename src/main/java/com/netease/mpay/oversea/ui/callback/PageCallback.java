/*
 * Callback contract a page uses to report a result code, success or failure with an ErrorInfo, and
 * step changes carrying UserInfo and a loading flag.
 */
package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.login2.ErrorInfo;

public interface PageCallback {
    void onCodeResult(int code, ErrorInfo errorInfo);

    void onSuccess(ErrorInfo errorInfo);

    void onStateChanged(String step, UserInfo userInfo, boolean showLoading);

    void onFailure(ErrorInfo errorInfo);
}
