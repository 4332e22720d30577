package com.netease.mpay.oversea.common.api;

import com.netease.mpay.oversea.login2.ApiResult;

/** A result that is one value: an id, a code, a token or a message. */
public class ActionResult extends ApiResult {
    public final String data;

    public ActionResult(String data) {
        this.data = data;
    }
}
