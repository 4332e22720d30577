/*
 * Sends a birthday and a country code to "/api/minors/update_birthday" and parses the reply
 * through the inherited status parsing into a MinorStatusResult.
 */
package com.netease.mpay.oversea.minor.api;

import android.content.Context;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

public class UpdateBirthdayRequest extends MinorStatusRequest {

    private String birthday;
    private String countryCode;

    public UpdateBirthdayRequest(String deviceId, String userId, String token, String birthday, String countryCode) {
        super(1, "/api/minors/update_birthday", deviceId, userId, token);
        this.birthday = birthday;
        this.countryCode = countryCode;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // Appending keeps the base order: device_id, token, user_id, then birthday and
        // country_code.
        ArrayList<RequestParam> params = super.buildParams(context);
        params.add(new StringParam("birthday", birthday));
        params.add(new StringParam("country_code", countryCode));
        return params;
    }
}
