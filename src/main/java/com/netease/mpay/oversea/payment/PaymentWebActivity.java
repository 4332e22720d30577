package com.netease.mpay.oversea.payment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.account.request.SignedUrlRequest;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.payment.response.CreateOrderResponse;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.ui.ActivityHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebViewController;

import java.util.ArrayList;

/**
 * The order page: the billing service's web page, where the user pays an order that CreateOrderTask
 * made. When the page closes, the order's state on the account server tells the game whether it
 * was paid.
 */
public class PaymentWebActivity extends ActivityHandler {
    private TransmissionData.PaymentWebData paymentData;
    private WebViewController webPage;
    private String deviceId;
    private LoginInfo user;
    private boolean finished;

    public PaymentWebActivity(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = activity.getIntent().getBundleExtra("data");
        paymentData = bundle == null ? null : (TransmissionData.PaymentWebData) bundle.getParcelable("data");
        String gameId = SdkManager.getInstance().getGameId();
        AccountDatabase database = new AccountDatabase(activity, gameId);
        AuthInfo device = database.getDevice().getDeviceInfo();
        user = database.getLogin().getCurrentLoginInfo();
        if (paymentData == null || TextUtils.isEmpty(paymentData.url) || device == null || user == null || !user.isValid()) {
            finishWithResult(PaymentCallback.PAY_REQUIRE_LOGIN);
            return;
        }
        deviceId = device.deviceId;
        // The launcher hands on the order's id; its page lives under the order's path.
        String url = new SignedUrlRequest(activity, gameId, deviceId, user.uid, "/pay/orders/" + paymentData.url).buildUrl();
        webPage = new WebViewController(activity);
        webPage.setPageUrl(url);
        webPage.setListener(new WebViewController.WebViewCallback() {
            @Override
            public void onVerify2(String verifyUrl) {
            }

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
            }

            @Override
            public void onError2(int nativeErrorCode, ErrorInfo errorInfo) {
                finishWithResult(PaymentCallback.PAY_FAILED);
            }

            @Override
            public void onClose() {
                checkOrder();
            }
        });
        View rootView = webPage.createView(R.layout.netease_mpay_oversea__web, null);
        activity.setContentView(rootView);
        webPage.showFirstPage();
    }

    @Override
    public boolean onBackPressed() {
        if (webPage != null && !webPage.goBackIfPossible()) {
            checkOrder();
        }
        return true;
    }

    /** Asks the account server whether the order was paid: paid, or the user left it unpaid. */
    private void checkOrder() {
        final ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", user.uid));
        params.add(new StringParam("token", user.token));
        new BaseTask2<CreateOrderResponse>(activity, SdkManager.getInstance().getGameId(), user.uid, new Callback2<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse order) {
                finishWithResult(order.paid ? PaymentCallback.PAY_SUCCESS : PaymentCallback.PAY_CANCEL);
            }

            @Override
            public void onError(int code, ErrorInfo error) {
                finishWithResult(PaymentCallback.PAY_UNKNOWN);
            }
        }) {
            @Override
            protected CreateOrderResponse load(TaskArgs args) throws RequestException {
                return new RequestExecutor<CreateOrderResponse>(activity, gameId).request(new OrderRequest(paymentData.url, params));
            }
        }.start();
    }

    private void finishWithResult(int code) {
        if (finished) {
            return;
        }
        finished = true;
        PaymentCallback callback = paymentData == null ? null : paymentData.getCallback();
        if (callback != null) {
            callback.onPaymentFinish(code);
        }
        activity.finish();
    }
}
