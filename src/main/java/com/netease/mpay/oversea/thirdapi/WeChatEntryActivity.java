/*
 * Handles the WeChat authorization response returned to the app and forwards it to
 * WechatAuthProvider.WechatLoginHelper. onCreate builds the API with the helper's app id, lets
 * handleIntent dispatch the launch intent to this handler, and then finishes. onResp accepts a
 * response only if its state passes WechatStateGenerator.verifyState. It then forwards the
 * authorization code on errCode 0, or the error code otherwise.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.widget.WindowUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate");
        try {
            WindowUtils.setFullscreenFlags(getWindow());
        } catch (Throwable e) {
        }
        try {
            wxApi = WXAPIFactory.createWXAPI(this, WechatAuthProvider.WechatLoginHelper.getInstance().getAppId(), false);
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            // Setup failures are reported to the helper as -1. The isFinishing check avoids
            // reporting once the activity is already closing.
            if (!isFinishing()) {
                WechatAuthProvider.WechatLoginHelper.getInstance().onError(-1);
                finish();
            }
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //nothing todo
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.log("onResp");
        try {
            // The cast assumes an authorization response; any other response type throws and is
            // reported as -1 in the catch below.
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String preState = resp.state;
            // The returned state must match what the generator issued for the request. On a
            // mismatch, error -1 is reported and the code is never forwarded.
            if (!new WechatAuthProvider.WechatStateGenerator(this).verifyState(preState)) {
                if (!isFinishing()) {
                    WechatAuthProvider.WechatLoginHelper.getInstance().onError(-1);
                    finish();
                }
                return;
            }

            // errCode 0 means success and carries the authorization code; any other value is
            // passed to the helper unchanged.
            if (resp.errCode == 0) {
                finish();
                WechatAuthProvider.WechatLoginHelper.getInstance().onCode(resp.code);
            } else {
                finish();
                WechatAuthProvider.WechatLoginHelper.getInstance().onError(resp.errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception");
            WechatAuthProvider.WechatLoginHelper.getInstance().onError(-1);
            finish();
        }
    }
}
