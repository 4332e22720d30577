/*
 * Asks /api/users/migrate/v2/guest_generate_code for a guest migrate code for the device and
 * account, and returns the code wrapped in an ActionResult. buildParams sends the password only in
 * a derived form, and parseResponse reads migrate_code through parseMigrateCode.
 */
package com.netease.mpay.oversea.account.request;

import android.content.Context;

import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 生成游客迁移码。
 */
public class GuestMigrateCodeRequest extends ApiRequest {
    String deviceId;
    String account;
    String password;

    public GuestMigrateCodeRequest(String deviceId, String account, String password) {
        super(1, "/api/users/migrate/v2/guest_generate_code");
        this.deviceId = deviceId;
        this.account = account;
        this.password = password;
    }

    protected ActionResult parseMigrateCode(Context context, JSONObject data) {
        String migrateCode = getString(data, "migrate_code");
        return new ActionResult(migrateCode);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("account", account));
        // The password never goes out as given: its bytes in the platform default charset pass
        // through CryptoUtil.hash and then CryptoUtil.encode, and that result is sent as passwd.
        String encPass = CryptoUtil.encode(CryptoUtil.hash(password.getBytes()));
        params.add(new StringParam("passwd", encPass));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        return parseMigrateCode(context, data);
    }
}
