/*
 * Guest login with no credentials. login reports success with a null account and a null token,
 * sometimes after a storage-permission request page, and no auth parameters are built.
 */
package com.netease.mpay.oversea.thirdapi;

import android.Manifest;
import android.app.Activity;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.PermissionRequestPage;

import java.util.ArrayList;

public class GuestLogin extends BaseLoginProvider {

    @Override
    public ArrayList<RequestParam> buildAuthParams(String account, String token) {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void login(final Activity activity, boolean background, final LoginListener listener) {
        if (listener != null) {
            if (SdkManager.getInstance().isEnableRequestPermission()
                    && !SdkManager.getSettings().ignoreStoragePermission
                    && !PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        listener.onLoginSuccess(null, null);
                    }
                });
            } else {
                listener.onLoginSuccess(null, null);
            }
        }
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.GUEST;
    }
}
