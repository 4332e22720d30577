/*
 * Builds user-facing login text from a message string plus an optional suffix that carries the
 * stored device id and an error code. Callers create a Builder with a game id and set the text
 * directly or from a string resource. They may then call setCode before calling build. The
 * resulting LoginMessage only exposes the combined string.
 */
package com.netease.mpay.oversea.common;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.login.model.AuthInfo;

public class LoginMessage {
    private String message;

    public String getMessage() {
        return message;
    }

    private LoginMessage(String message) {
        this.message = message;
    }

    public static class Builder {
        private String gameId;
        private String text;
        private String messageCombinded;

        public Builder(String gameId) {
            this.gameId = gameId;
            this.text = "";
            this.messageCombinded = "";
        }

        /**
         * If the activity is null or finishing, the previous text stays, which by default is
         * empty.
         */
        public Builder setTextRes(Activity activity, int strResId) {
            if (activity != null && !activity.isFinishing()) {
                this.text = activity.getString(strResId);
            }
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Device "abc" with code 7 gives "(#abc-7)", "abc" alone gives "(#abc)", and 7 alone gives
         * "(#7)". With neither value, or with a null or finishing activity, the earlier suffix is
         * kept. The device id is looked up only when gameId is non-empty.
         */
        public Builder setCode(Activity activity, Integer errCode) {
            if (activity != null && !activity.isFinishing()) {
                String deviceId = "";
                AuthInfo authInfo = TextUtils.isEmpty(gameId)
                        ? null
                        : DeviceStore.getInstance(activity, gameId).getDeviceInfo();
                if (authInfo != null && !TextUtils.isEmpty(authInfo.deviceId)) {
                    deviceId = authInfo.deviceId;
                }
                if (errCode == null && TextUtils.isEmpty(deviceId)) {
                    return this;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                sb.append("#");
                if (!TextUtils.isEmpty(deviceId)) {
                    sb.append(deviceId);
                }
                if (errCode != null) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        sb.append("-");
                    }
                    sb.append(errCode);
                }
                sb.append(")");
                messageCombinded = sb.toString();
            }
            return this;
        }

        /**
         * Empty text gives an empty message even when a code suffix was set.
         */
        private String combine() {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            return text + messageCombinded;
        }

        public LoginMessage build() {
            return new LoginMessage(combine());
        }
    }
}
