/*
 * Stand-in for the WeChat OpenSDK (a sign-in service that is not here). WeChat answers an
 * authorization request as it does on a phone: it opens this app's <package>.wxapi.WXEntryActivity
 * with the answer as extras errCode (0), code (made from the app id, the package and a counter)
 * and state (the request's). handleIntent turns such extras back into a SendAuth.Resp; an intent
 * with errCode -2 is a cancelled authorization.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static int issued;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return !TextUtils.isEmpty(appId);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (TextUtils.isEmpty(appId) || !(req instanceof SendAuth.Req)) {
                return false;
            }
            String packageName = context.getPackageName();
            String code;
            synchronized (WXAPIFactory.class) {
                code = Integer.toHexString((appId + packageName).hashCode()) + "." + (++issued);
            }
            context.startActivity(new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("errCode", 0).putExtra("code", code)
                    .putExtra("state", ((SendAuth.Req) req).state));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("errCode")) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("errCode", -1);
            resp.code = intent.getStringExtra("code");
            resp.state = intent.getStringExtra("state");
            handler.onResp(resp);
            return true;
        }
    }
}
