/*
 * Payloads that UI pages receive through parcels, carrying each callback as an int key instead of
 * the object itself. A constructor registers the callback in a static map and stores the key in
 * callbackId. After unparcelling, the page turns the key back into the callback from that same
 * map, which holds entries only in the process that registered them. LoginData adds a login mode,
 * account, token and uid, PaymentWebData and VerifyWebData add a url, and FeedbackData and
 * ApiLoginData carry only the key.
 */
package com.netease.mpay.oversea.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.LoginMode;

import java.io.Serializable;
import java.util.HashMap;

public class TransmissionData implements Serializable {

    /**
     * Parcels only callbackId; each subclass writes its own fields after it, and its Parcel
     * constructor must read them back in the same order.
     */
    public static class BaseData implements Parcelable {
        protected int callbackId;

        public BaseData() {
        }

        protected BaseData(Parcel in) {
            callbackId = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(callbackId);
        }

        public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
            @Override
            public BaseData createFromParcel(Parcel in) {
                return new BaseData(in);
            }

            @Override
            public BaseData[] newArray(int size) {
                return new BaseData[size];
            }
        };
    }

    /**
     * account and loginType are fixed at construction, while token and uid stay writable;
     * createForLoginType stores a session label in token.
     */
    public static class LoginData extends BaseData implements Parcelable {
        public final LoginMode loginType;
        public final String account;
        public String token;
        public String uid;

        /**
         * Reads callbackId, account, token, uid, then loginType, mirroring writeToParcel; changing
         * either side alone misaligns every later field.
         */
        public LoginData(Parcel in) {
            super(in);
            account = in.readString();
            token = in.readString();
            uid = in.readString();
            loginType = (LoginMode)in.readSerializable();
        }

        public LoginData(LoginMode loginType, MpayLoginCallback loginCallback) {
            this(loginType, null, loginCallback);
        }

        public LoginData(LoginMode loginType, String account, MpayLoginCallback callback) {
            callbackId = saveCallback(callback);
            this.loginType = loginType;
            this.account = account;
        }

        /**
         * account stays null here, and the callback is registered before token and uid are set.
         */
        public LoginData(LoginMode loginType,String token,String uid, MpayLoginCallback callback) {
            this(loginType,null,callback);
            this.token=token;
            this.uid=uid;
        }

        /**
         * Keys the callback by its hashCode, so registering the same object twice reuses one
         * entry; a null callback is stored nowhere and gets -1.
         */
        private int saveCallback(MpayLoginCallback callback) {
            if (callback != null) {
                loginCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            } else {
                return -1;
            }
        }

        /**
         * Looks the id up without removing it, so every call returns the same callback. It yields
         * null when the id is -1 or the map holds no such entry.
         */
        public MpayLoginCallback getCallback() {
            return loginCallbacks != null ? loginCallbacks.get(callbackId) : null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The base writes callbackId first, so this call must stay ahead of the other writes.
            super.writeToParcel(dest, flags);

            dest.writeString(account);
            dest.writeString(token);
            dest.writeString(uid);
            dest.writeSerializable(loginType);
        }

        public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
            @Override
            public LoginData createFromParcel(Parcel in) {
                return new LoginData(in);
            }

            @Override
            public LoginData[] newArray(int size) {
                return new LoginData[size];
            }
        };
    }

    public static class FeedbackData extends BaseData implements Parcelable {

        /**
         * callbackId is in the parcel twice, once from BaseData and once from this class's
         * writeToParcel, and both reads take the same value.
         */
        public FeedbackData(Parcel in) {
            super(in);
            callbackId = in.readInt();
        }

        public FeedbackData(FeedbackCallback callback) {
            callbackId = saveCallback(callback);
        }

        private int saveCallback(FeedbackCallback callback) {
            if (callback != null) {
                feedbackCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            } else {
                return -1;
            }
        }

        public FeedbackCallback getCallback() {
            return feedbackCallbacks != null ? feedbackCallbacks.get(callbackId) : null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(callbackId);
        }

        public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
            @Override
            public FeedbackData createFromParcel(Parcel in) {
                return new FeedbackData(in);
            }

            @Override
            public FeedbackData[] newArray(int size) {
                return new FeedbackData[size];
            }
        };
    }

    public static class ApiLoginData extends BaseData implements Parcelable {
        /**
         * As in FeedbackData, callbackId is written and read twice.
         */
        protected ApiLoginData(Parcel in) {
            super(in);
            callbackId = in.readInt();
        }

        public ApiLoginData(SyncApiAuthCallback callback) {
            callbackId = saveCallback(callback);
        }

        private int saveCallback(SyncApiAuthCallback callback) {
            if (callback != null) {
                apiAuthCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            } else {
                return -1;
            }
        }

        /**
         * Removes the entry as it returns it, so only the first call gets the callback and later
         * calls get null.
         */
        public SyncApiAuthCallback takeCallback() {
            return apiAuthCallbacks != null ? apiAuthCallbacks.remove(callbackId) : null;
        }

        public static final Creator<ApiLoginData> CREATOR = new Creator<ApiLoginData>() {
            @Override
            public ApiLoginData createFromParcel(Parcel in) {
                return new ApiLoginData(in);
            }

            @Override
            public ApiLoginData[] newArray(int size) {
                return new ApiLoginData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(callbackId);
        }
    }

    public static class PaymentWebData extends BaseData implements Parcelable {
        public String url;

        /**
         * Order is callbackId, url, then callbackId again, matching writeToParcel.
         */
        public PaymentWebData(Parcel in) {
            super(in);
            url = in.readString();
            callbackId = in.readInt();
        }

        public PaymentWebData(String url, PaymentCallback callback) {
            this.url = url;
            callbackId = saveCallback(callback);
        }

        private int saveCallback(PaymentCallback callback) {
            if (callback != null) {
                paymentCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            } else {
                return -1;
            }
        }

        public PaymentCallback getCallback() {
            return paymentCallbacks != null ? paymentCallbacks.get(callbackId) : null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(url);
            dest.writeInt(callbackId);
        }

        public static final Creator<PaymentWebData> CREATOR = new Creator<PaymentWebData>() {
            @Override
            public PaymentWebData createFromParcel(Parcel in) {
                return new PaymentWebData(in);
            }

            @Override
            public PaymentWebData[] newArray(int size) {
                return new PaymentWebData[size];
            }
        };
    }

    public static class VerifyWebData extends BaseData implements Parcelable {
        public String url;

        /**
         * Reads callbackId then url; unlike the other subtypes, the id is written only once.
         */
        public VerifyWebData(Parcel in) {
            super(in);
            url = in.readString();
        }

        public VerifyWebData(String url, WebVerifier.VerifyCallback callback) {
            this.url = url;
            callbackId = saveCallback(callback);
        }

        private int saveCallback(WebVerifier.VerifyCallback callback) {
            if (callback != null) {
                verifyCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            } else {
                return -1;
            }
        }

        /**
         * One-shot, like ApiLoginData.takeCallback: the entry is gone after the first call.
         */
        WebVerifier.VerifyCallback takeCallback() {
            return verifyCallbacks != null ? verifyCallbacks.remove(callbackId) : null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(url);
        }

        public static final Creator<VerifyWebData> CREATOR = new Creator<VerifyWebData>() {
            @Override
            public VerifyWebData createFromParcel(Parcel in) {
                return new VerifyWebData(in);
            }

            @Override
            public VerifyWebData[] newArray(int size) {
                return new VerifyWebData[size];
            }
        };
    }

    /**
     * Process-wide registries that turn the ints carried in parcels back into live callbacks. They
     * are private, so only the two takeCallback methods ever remove entries. Login, payment and
     * feedback entries stay registered after use, and callbacks whose hashCodes collide replace
     * each other.
     */
    private static HashMap<Integer, MpayLoginCallback> loginCallbacks = new HashMap<Integer, MpayLoginCallback>();
    private static HashMap<Integer, PaymentCallback> paymentCallbacks = new HashMap<Integer, PaymentCallback>();
    private static HashMap<Integer, FeedbackCallback> feedbackCallbacks = new HashMap<Integer, FeedbackCallback>();
    private static HashMap<Integer, SyncApiAuthCallback> apiAuthCallbacks = new HashMap<Integer, SyncApiAuthCallback>();
    private static HashMap<Integer, WebVerifier.VerifyCallback> verifyCallbacks = new HashMap<Integer, WebVerifier.VerifyCallback>();
}
