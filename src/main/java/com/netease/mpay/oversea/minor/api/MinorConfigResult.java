/*
 * Carries the parsed country code list, in response order, as an API result.
 */
package com.netease.mpay.oversea.minor.api;

import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.minor.CountryCode;

import java.util.ArrayList;

public class MinorConfigResult extends ApiResult {
    public ArrayList<CountryCode> countryCodes;

    public MinorConfigResult(ArrayList<CountryCode> countryCodes) {
        this.countryCodes = countryCodes;
    }
}
