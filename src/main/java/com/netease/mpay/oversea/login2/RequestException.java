/*
 * Checked failure that carries an ErrorInfo and a numeric code, 10001 by default.
 */
package com.netease.mpay.oversea.login2;

public class RequestException extends Exception {
    private ErrorInfo info;

    public int code;

    public RequestException(ErrorInfo info) {
        this.info = info;
        this.code = 10001;
    }

    public ErrorInfo getInfo() {
        return info;
    }

    public static final class DialogApiException extends RequestException {
        /**
         * Sets code 10002 and forces the given info to be shown as a dialog, so info must be
         * non-null.
         */
        public DialogApiException(ErrorInfo info) {
            super(info);
            this.code = 10002;
            info.alerter = AlertMode.DIALOG;
        }
    }
}
