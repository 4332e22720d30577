/*
 * Serializable error record that ties a code and message to how it is shown, plus extra text and
 * user ids.
 */
package com.netease.mpay.oversea.login2;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ErrorInfo implements Serializable {
    public int code;

    /**
     * 错误提示信息
     */
    public String message;
    /**
     * 错误消息提示方式
     */
    public AlertMode alerter;

    public String extra;

    public ArrayList<Integer> userIds = new ArrayList<Integer>();

    public ErrorInfo() {
        this(10001, null, AlertMode.DIALOG, null, null);
    }

    public ErrorInfo(int code, String message) {
        // A null or empty message picks NO_ALERTER, anything else DIALOG.
        this(code, message, TextUtils.isEmpty(message) ? AlertMode.NO_ALERTER : AlertMode.DIALOG, null, null);
    }

    public ErrorInfo(String message) {
        this(10001, message, TextUtils.isEmpty(message) ? AlertMode.NO_ALERTER : AlertMode.DIALOG, null, null);
    }

    public ErrorInfo(int errcode, String message, AlertMode alerter, String extra, ArrayList<Integer> userIds) {
        this.code = errcode;
        this.message = message;
        this.alerter = alerter;
        this.extra = extra;
        // The given ids are copied into this object's own list; null leaves the list empty.
        if (userIds != null) {
            this.userIds.addAll(userIds);
        }
    }

    public int getCode() {
        return code;
    }

    public boolean isAccountNotExist() {
        // Code 10004 is also what RequestExecutor puts here for any HTTP failure.
        return this.code == 10004;
    }
}
