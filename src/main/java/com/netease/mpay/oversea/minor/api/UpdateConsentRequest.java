/*
 * Posts a consent URL to "/api/minors/update_consent" and reads the reply as a MinorStatusResult
 * through the inherited parser.
 */
package com.netease.mpay.oversea.minor.api;

import android.content.Context;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;

import java.util.ArrayList;

public class UpdateConsentRequest extends MinorStatusRequest {

    private String consentUrl;

    public UpdateConsentRequest(String deviceId, String userId, String token, String consentUrl) {
        super(1, "/api/minors/update_consent", deviceId, userId, token);
        this.consentUrl = consentUrl;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // consent_url follows the three base parameters in the list.
        ArrayList<RequestParam> params = super.buildParams(context);
        params.add(new StringParam("consent_url", consentUrl));
        return params;
    }
}
