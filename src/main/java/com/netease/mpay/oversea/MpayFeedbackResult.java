package com.netease.mpay.oversea;

/** What an upload of the user's mail address ends in. */
public class MpayFeedbackResult {
    public static final int SUCCESS = 0;
    public static final int ERR_INVALID_PARAMS = 4001;
    public static final int ERR_REQUIRE_LOGIN = 4002;
    public static final int ERR_NETWORK = 4003;
    public static final int ERR_LOGIN_FAILED = 4004;
    public static final int ERR_SERVER_ERROR = 4005;

    private final int code;
    private final String message;

    public MpayFeedbackResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isOK() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
