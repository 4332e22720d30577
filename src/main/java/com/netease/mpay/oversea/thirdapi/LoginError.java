/*
 * Holds a failed or cancelled login outcome with a numeric code, which is -1 when none is given,
 * and an optional message that can be chained in after construction.
 */
package com.netease.mpay.oversea.thirdapi;

public class LoginError {

    public enum Status {
        LOGIN_FAILED,
        LOGIN_CANCEL
    }

    public Integer code;
    public Status status;
    public String errorMessage;

    public LoginError(final Status status) {
        this(status, -1);
    }

    public LoginError(final Status status, final Integer code) {
        this.status = status;
        this.code = code;
    }

    public LoginError setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
}
