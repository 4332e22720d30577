/*
 * Holds the serializable request objects passed to SDK screens, one subclass per flow: login,
 * bind, web, inherit login, user center, switch selection and bind selection. The callback itself
 * cannot travel inside these objects. Instead, each constructor stores the callback in a static
 * map keyed by its hashCode and keeps only that int. getCallback later looks it up again in the
 * same process.
 */
package com.netease.mpay.oversea.task.handlers;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.storage.module.LoginType;
import com.netease.mpay.oversea.task.modules.request.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TransmissionData implements Serializable {

    public static class BaseData implements Serializable {
        private static final long serialVersionUID = -5053412962812348278L;

        public final String tag;
        /**
         * Holds -1 when no callback was given. Because static fields are not serialized, this id
         * is what survives when the object is passed through an Intent.
         */
        private final int callbackId;

        BaseData(String tag, MpayLoginCallback callback) {
            this.tag = tag;
            this.callbackId = registerCallback(callback);
        }

        /**
         * Registers the callback as a side effect of construction. Two callbacks with the same
         * hashCode share one slot, and the later one replaces the earlier.
         */
        private int registerCallback(MpayLoginCallback aCallback) {
            int result = -1;
            if (aCallback != null) {
                callbacks.put(aCallback.hashCode(), aCallback);
                result = aCallback.hashCode();
            }
            return result;
        }

        /**
         * Returns null if nothing is stored under callbackId, which includes the -1 case unless a
         * callback happens to hash to -1.
         */
        MpayLoginCallback getCallback() {
            return callbacks != null ? callbacks.get(callbackId) : null;
        }
    }

    public static class LoginData extends BaseData {
        private static final long serialVersionUID = -5053412961456745673L;
        final BaseRequest.Scene scene;

        public LoginData(String tag, BaseRequest.Scene scene, MpayLoginCallback callback) {
            super(tag, callback);
            this.scene = scene;
        }
    }

    static class BindData extends LoginData {
        private static final long serialVersionUID = -5053412961292819201L;

        final String bindAccount;
        final String bindToken;

        BindData(String tag, String bindAccount, String bindToken, MpayLoginCallback callback) {
            super(tag, BaseRequest.Scene.BIND_USER, callback);
            this.bindAccount = bindAccount;
            this.bindToken = bindToken;
        }
    }

    public static class WebData extends BaseData {
        private static final long serialVersionUID = -5053412962121829192L;

        public BaseRequest.Scene scene;
        public String url;
        public String postData;

        public WebData(String tag, BaseRequest.Scene scene, String url, String postData, MpayLoginCallback callback) {
            super(tag, callback);
            this.url = url;
            this.postData = postData;
            this.scene = scene;
        }

        /**
         * Builds data with no callback, so callbackId is -1, and leaves scene and postData null.
         * FinishActivityHandler uses this form to open the post-login web page.
         */
        public WebData(String tag, String url) {
            super(tag, null);
            this.url = url;
            postData = null;
        }
    }

    public static class InheritLoginData extends WebData {
        private static final long serialVersionUID = -5053412962121829193L;

        public boolean inheritFlag = false;

        /**
         * Sets the INHERIT_LOGIN scene and a null postData through the parent constructor, then
         * records whether the inherit flag is on.
         */
        public InheritLoginData(String tag, String url, boolean inheritFlag, MpayLoginCallback callback) {
            super(tag, BaseRequest.Scene.INHERIT_LOGIN, url, null, callback);
            this.url = url;
            this.inheritFlag = inheritFlag;
        }
    }

    public static class UserCenterData extends BaseData {
        private static final long serialVersionUID = -5053412961487627382L;

        final String userName;
        final String token;
        final LoginType loginType;
        final ArrayList<LoginType> loginTypes;

        public UserCenterData(String tag, String userName, String token, LoginType loginType, ArrayList<LoginType> loginTypes, MpayLoginCallback callback) {
            super(tag, callback);
            this.userName = userName;
            this.token = token;
            this.loginType = loginType;
            this.loginTypes = loginTypes;
        }
    }

    public static class SelectSwitchData extends BaseData {
        private static final long serialVersionUID = -5053412961498721098L;

        public boolean switchEnabled = true;

        public SelectSwitchData(String tag, boolean switchEnabled, MpayLoginCallback callback) {
            super(tag, callback);
            this.switchEnabled = switchEnabled;
        }
    }

    public static class SelectBindData extends BaseData {
        private static final long serialVersionUID = -5053412961498721099L;

        public String account;
        public String bindDescription;
        public ArrayList<LoginType> loginTypes;

        public SelectBindData(String tag, MpayLoginCallback callback, String account, String desc, ArrayList<LoginType> loginTypes) {
            super(tag, callback);
            this.account = account;
            this.bindDescription = desc;
            this.loginTypes = loginTypes;
        }
    }

    /**
     * Static and shared by every BaseData instance in the process. Entries are added by
     * registerCallback and never removed anywhere in this class.
     */
    private static HashMap<Integer, MpayLoginCallback> callbacks = new HashMap<Integer, MpayLoginCallback>();
}
