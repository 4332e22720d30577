package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.minor.VerifyActivity;
import com.netease.mpay.oversea.payment.PaymentWebActivity;

public class HandlerFactory {
    public static class TransmissionDataWrapper extends TransmissionData.LoginData {

        TransmissionData.BaseData data;

        public TransmissionDataWrapper(TransmissionData.BaseData data) {
            super(LoginMode.LOGIN, null);
            this.data = data;
        }

        TransmissionData.LoginData getLoginData() {
            if (data == null)
                return null;

            if (data instanceof TransmissionData.LoginData) {
                return (TransmissionData.LoginData) data;
            }

            return null;
        }

        TransmissionData.VerifyWebData getVerifyWebData() {
            if (data == null)
                return null;

            if (data instanceof TransmissionData.VerifyWebData) {
                return (TransmissionData.VerifyWebData) data;
            }

            return null;
        }

        public void notifyFailure(int code, String reason) {
            if (data == null)
                return;

            if (data instanceof TransmissionData.LoginData) {
                MpayLoginCallback cb = ((TransmissionData.LoginData) data).getCallback();
                if (cb != null)
                    cb.onFailure(-1 == code ? 1005 : code, reason);
            } else if (data instanceof TransmissionData.FeedbackData) {
                FeedbackCallback cb = ((TransmissionData.FeedbackData) data).getCallback();
                if (cb != null)
                    cb.onFailure();
            } else if (data instanceof TransmissionData.PaymentWebData) {
                PaymentCallback cb = ((TransmissionData.PaymentWebData) data).getCallback();
                if (cb != null)
                    cb.onPaymentFinish(-1 == code ? 2003 : code);
            }
        }
    }


    public static ActivityHandler create(Activity activity, int type, TransmissionDataWrapper wrapper) {
        switch (type) {
            case 7:
                return new NavigationPage(activity);
            case 20:
                return new PermissionRequestPage(activity);
            case 26:
                return new FeedbackPage(activity);
            case 23:
                return new PaymentWebActivity(activity);
            case 31:
                return new ThirdPartyLoginActivity(activity);
            case 32:
                return new VerifyWebPage(activity, wrapper.getVerifyWebData());
            case 33:
                return new VerifyActivity(activity, wrapper.getLoginData());
            default:
                return null;
        }
    }
}
