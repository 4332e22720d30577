/*
 * Starts a WeChat login through the open SDK and reports the returned authorization code to the
 * listener as the credential. The singleton WechatLoginHelper registers the app and sends a
 * SendAuth request whose state comes from WechatStateGenerator. It keeps the latest callback so
 * that getInstance can forward onCode and onError to it. loginPending is set from
 * startWechatLogin's result. Each outcome (code, error, or the timer run when the window regains
 * focus) checks and clears it first, so later outcomes are ignored.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.ui.LoginEventAdapter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

public class WechatAuthProvider extends BaseLoginProvider {
    /**
     * True from a successful send until the first outcome clears it.
     */
    boolean loginPending = false;

    public static class WechatStateGenerator {
        private final String packageName;

        /**
         * Time bucket in milliseconds: 10,000,000 ms, about 2.8 hours.
         */
        private static final Long STATE_PERIOD = 10000000L;

        public WechatStateGenerator(Context context) {
            packageName = context.getPackageName();
        }

        /**
         * Hash of "<package>.<bucket>", encoded by CryptoUtil.
         */
        private String sign(String data) {
            return CryptoUtil.encode(CryptoUtil.hash((packageName + "." + data).getBytes()));
        }

        public String generateState() {
            // A time of 25,000,000 ms falls in bucket 2, so the state is sign("2").
            return sign(String.valueOf(new Date().getTime() / STATE_PERIOD));
        }

        // Accepts a state from the current or the previous time period.
        public boolean verifyState(String state) {
            // Since the previous bucket also passes, a state stays valid for between one and two
            // periods after it is issued.
            if (state == null)
                return false;

            Long now = new Date().getTime() / STATE_PERIOD;

            return state.equals(sign(String.valueOf(now - 1))) || state.equals(sign(String.valueOf(now)));
        }
    }

    /**
     * One process-wide instance; each login replaces the stored callback and app id.
     */
    public static class WechatLoginHelper implements WechatLoginCallback {
        private String appId;
        private WechatLoginCallback callback;

        private WechatLoginHelper() {
        }

        private static class SingletonHolder {
            static WechatLoginHelper INSTANCE = new WechatLoginHelper();
        }

        public static WechatLoginHelper getInstance() {
            return SingletonHolder.INSTANCE;
        }

        @Override
        public void onError(int errorCode) {
            if (callback != null) {
                callback.onError(errorCode);
            }
        }

        @Override
        public void onCode(String code) {
            if (callback != null) {
                callback.onCode(code);
            }
        }

        /**
         * Returns sendReq's result, where false means the request was not sent.
         */
        public boolean login(Activity activity, String appId, WechatLoginCallback callback) {
            Logger.log("wechat:login");
            this.callback = callback;
            this.appId = appId;
            IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(activity, appId);
            mIWXAPI.registerApp(appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = new WechatStateGenerator(activity).generateState();
            return mIWXAPI.sendReq(req);
        }

        public String getAppId() {
            return appId;
        }
    }

    public interface WechatLoginCallback {
        void onError(int errorCode);

        void onCode(String code);
    }


    /**
     * On a failed send it reports LOGIN_FAILED at once and returns false, leaving loginPending
     * false so that late callbacks are ignored. listener must be non-null, because it is
     * dereferenced without a check.
     */
    private synchronized boolean startWechatLogin(Activity activity, final LoginListener listener) {
        String appId = SdkAvailability.getWechatKey(activity);
        if (!WechatLoginHelper.getInstance().login(activity, appId, new WechatLoginCallback() {
            @Override
            public synchronized void onError(int errorCode) {
                if(!loginPending) {
                    return;
                }
                loginPending = false;
                listener.onLoginFailed(new LoginError(LoginError.Status.LOGIN_FAILED));

            }

            @Override
            public synchronized void onCode(String code) {
                if(!loginPending) {
                    return;
                }
                loginPending = false;
                // The code is the credential and the user id is null; buildAuthParams sends it as
                // "code".
                listener.onLoginSuccess(null, code);
            }
        })) {
            listener.onLoginFailed(new LoginError(LoginError.Status.LOGIN_FAILED));
            return false;
        }

        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public void login(final Activity activity, boolean isSilent, final LoginListener listener) {
        // When focus returns while a login is still pending, a new thread waits 5000 ms and then,
        // on the UI thread, fails the login if it is still pending.
        uiCallback = new LoginEventAdapter() {
            @Override
            public void onResume() {
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                Logger.log("wechat:onWindowFocusChanged:" + hasFocus);
                if (hasFocus && loginPending) {

                    // Fail the login if no result arrives within 5 seconds after focus returns.
                    new Thread(new Runnable() {
                        public void run() {
                            SystemClock.sleep(5000);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!loginPending) {
                                        return;
                                    }
                                    loginPending = false;
                                    listener.onLoginFailed(new LoginError(LoginError.Status.LOGIN_FAILED));
                                }
                            });
                        }
                    }).start();
                }
            }

            @Override
            public void onCancel() {
            }

        };
        // Set only after the request has been sent.
        loginPending = startWechatLogin(activity, listener);
        return;
    }

    @Override
    public ArrayList<RequestParam> buildAuthParams(String userData, String authCredential) {
        ArrayList<RequestParam> ret = new ArrayList<RequestParam>();
        if (null != authCredential) {
            ret.add(new StringParam("code", authCredential));
        }
        ret.add(new StringParam("account_type", "" + LoginType.WECHAT.getCode()));
        return ret;
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.WECHAT;
    }

    @Override
    public boolean isSupported(Activity activity) {
        return SdkAvailability.isWechatInstalled(activity);
    }
}
