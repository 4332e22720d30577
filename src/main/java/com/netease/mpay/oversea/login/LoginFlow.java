/*
 * Sends one minor-status request and returns its MinorStatusResult to the callback. The request is
 * built from the stored uid and token plus the device id in the task arguments. The with and use
 * methods set mode and its parameters and return this for chaining before start, and the last one
 * called decides the request. After a response that confirms age, the confirmed state is saved
 * once and mirrored into the in-memory settings.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.cache.SdkConfigStore;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginState;
import com.netease.mpay.oversea.minor.api.MinorQueryRequest;
import com.netease.mpay.oversea.minor.api.MinorStatusRequest;
import com.netease.mpay.oversea.minor.api.MinorStatusResult;
import com.netease.mpay.oversea.minor.api.SendEmailRequest;
import com.netease.mpay.oversea.minor.api.UpdateBirthdayRequest;
import com.netease.mpay.oversea.minor.api.UpdateConsentRequest;
import com.netease.mpay.oversea.minor.api.UpdateEmailRequest;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;

public class LoginFlow extends BaseTask2 {

    // Selects which request createRequest builds; set by the with*/use* methods.
    private int mode = 1;
    private String birthday;
    private String countryCode;
    private String consentUrl;
    private String email;

    public LoginFlow(Activity context,
                     Callback2<MinorStatusResult> callback) {
        super(context, SdkManager.getInstance().getGameId(), null, callback);
    }

    /**
     * Mode 2 sends an email, 3 updates birthday and country, 4 updates the consent URL, and 5
     * updates the email. Mode 1 or any other value queries the status.
     */
    private MinorStatusRequest createRequest(String deviceId) {
        LoginInfo loginInfo = new AccountDatabase(activity, gameId).getLogin().getLoginInfo();
        switch (mode) {
            case 2:
                return new SendEmailRequest(deviceId, loginInfo.uid, loginInfo.token);
            case 3:
                return new UpdateBirthdayRequest(deviceId,
                        loginInfo.uid, loginInfo.token, birthday, countryCode);
            case 4:
                return new UpdateConsentRequest(deviceId, loginInfo.uid, loginInfo.token, consentUrl);
            case 5:
                return new UpdateEmailRequest(deviceId, loginInfo.uid, loginInfo.token, email);
            case 1:
            default:
                return new MinorQueryRequest(deviceId, loginInfo.uid, loginInfo.token);
        }
    }

    protected MinorStatusResult fetchResult(TaskArgs args) throws RequestException {
        RequestExecutor<MinorStatusResult> executor = new RequestExecutor<>(activity, gameId);
        // A RequestException from the request leaves through load, and the confirmed-state update
        // below is skipped.
        MinorStatusResult result = executor.request(createRequest(args.getAccount().deviceId));
        // Persist the confirmed state once so later checks can be skipped.
        if (!SdkManager.getSettings().stateChecked && result.isAgeConfirmed()) {
            // The config is read through one store instance and saved through another, and both
            // are built from the same activity and gameId.
            SdkConfigStore store = new SdkConfigStore(activity, gameId);
            LoginState loginState = new SdkConfigStore(activity, gameId).getConfig();
            // lockChecked always receives true here because the enclosing condition already
            // required isAgeConfirmed.
            loginState.lockChecked(result.isAgeConfirmed());
            store.saveConfig(loginState);
            // The in-memory flag is copied from the saved state, so later runs skip this block
            // once it is set.
            SdkManager.getSettings().stateChecked = loginState.isChecked();
        }
        return result;
    }

    public LoginFlow withEmail(String email) {
        mode = 5;
        this.email = email;
        return this;
    }

    public LoginFlow withBirthday(String birthday, String countryCode) {
        this.birthday = birthday;
        this.countryCode = countryCode;
        mode = 3;
        return this;
    }

    public LoginFlow withConsentUrl(String consentUrl) {
        mode = 4;
        this.consentUrl = consentUrl;
        return this;
    }

    @Override
    protected Object load(TaskArgs args) throws RequestException {
        return fetchResult(args);
    }

    public LoginFlow useDefaultMode() {
        mode = 1;
        return this;
    }

    public LoginFlow useSendEmailMode() {
        mode = 2;
        return this;
    }
}
