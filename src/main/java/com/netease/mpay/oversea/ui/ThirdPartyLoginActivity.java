/*
 * Runs a Facebook, Twitter or VK login inside a host activity and reports the outcome to the
 * SyncApiAuthCallback carried in the launch data. start packs the data and the LoginType code into
 * an intent launched with request code 31. onCreate unpacks them, builds the provider through
 * createApi and starts its login, and onActivityResult2 forwards activity results to the provider.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.FacebookApi;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.thirdapi.LoginListener;
import com.netease.mpay.oversea.thirdapi.ThirdPartyLogin;
import com.netease.mpay.oversea.thirdapi.TwitterAuthProvider;
import com.netease.mpay.oversea.thirdapi.VkAuthProvider;

public class ThirdPartyLoginActivity  extends ActivityHandler {

    private ThirdPartyLogin thirdPartyApi;
    private TransmissionData.ApiLoginData loginData;
    private int channelType;
    private SyncApiAuthCallback callback;

    public ThirdPartyLoginActivity(Activity activity) {
        super(activity);
    }

    /**
     * Returns null for 0 and for every code other than the FACEBOOK, TWITTER and VK codes;
     * onCreate reports null as API_NOT_SUPPORT.
     */
    public static ThirdPartyLogin createApi(int type) {
        if (0 == type) {
            return null;
        }
        if (type == LoginType.FACEBOOK.getCode()) {
            return new FacebookApi();
        }
        if (type == LoginType.TWITTER.getCode()) {
            return new TwitterAuthProvider();
        }
        if (type == LoginType.VK.getCode()) {
            return new VkAuthProvider();
        }
        return null;
    }

    public static void start(Activity activity, int type, TransmissionData.ApiLoginData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The keys data and channel_type must match what onCreate reads.
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        intent.putExtra("channel_type", type);
        ActivityLauncher.launchIntent(activity, 31, intent);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent intent) {
        // Results are forwarded only after a provider exists and it exposes a UI callback.
        if (null != thirdPartyApi && null != thirdPartyApi.getUiCallback()) {
            thirdPartyApi.getUiCallback().onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        // A failed read is only logged, and fields set before the failure keep their values. If
        // the read fails before channelType is set, it stays 0 and the unsupported path runs.
        try {
            Bundle bundle = intent.getBundleExtra("data");
            loginData = (TransmissionData.ApiLoginData)bundle.getParcelable("data");
            channelType = intent.getIntExtra("channel_type", 0);
            callback = loginData.takeCallback();
        } catch (Exception e) {
            Logger.logException(e);
        }
        thirdPartyApi = createApi(channelType);
        if (null == thirdPartyApi) {
            if (null != callback) {
                callback.onFailure(SyncApiAuthCallback.API_NOT_SUPPORT);
            }
            helper.finish();
            return;
        }
        // Both outcomes finish the host. The LoginError detail is not passed on; the callback
        // receives only API_LOGIN_FAILED.
        thirdPartyApi.login(activity, false, new LoginListener() {
            @Override
            public void onLoginSuccess(String token, String userId) {
                if (null != callback) {
                    callback.onSuccess(token, userId);
                }
                helper.finish();
            }

            @Override
            public void onLoginFailed(LoginError error) {
                if (null != callback) {
                    callback.onFailure(SyncApiAuthCallback.API_LOGIN_FAILED);
                }
                helper.finish();
            }
        });
    }


}
