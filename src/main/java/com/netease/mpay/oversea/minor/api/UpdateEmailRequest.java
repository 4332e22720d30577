/*
 * Submits an email to "/api/minors/update_email" and reads the reply as a MinorStatusResult
 * through inherited parsing.
 */
package com.netease.mpay.oversea.minor.api;

import android.content.Context;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

public class UpdateEmailRequest extends MinorStatusRequest {
    private String email;

    public UpdateEmailRequest(String deviceId, String userId, String token, String email) {
        super(1, "/api/minors/update_email", deviceId, userId, token);
        this.email = email;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // email is added after device_id, token and user_id.
        ArrayList<RequestParam> params = super.buildParams(context);
        params.add(new StringParam("email", email));
        return params;
    }
}
