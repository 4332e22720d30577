/*
 * Holds one signed-in account's ids, tokens, linked login types and status flags, and converts it
 * to and from a string-keyed map serialized by MapCodec. Instances come either from Builder, which
 * merges flag bits from an earlier record of the same uid and then picks the active type, or from
 * parse, which rebuilds a record written by serialize. LoginTypeBits keeps loginAccounts as an OR
 * of LoginType flags, and resolveLoginType combines those bits with the session's enabled channels
 * to set loginType and primaryType. Stored keys this class does not read survive in extras and are
 * written out again by serialize.
 */
package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.MapCodec;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.common.LoginMode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginInfo {

    public String uid;
    public String token;
    public String loginToken;
    public String account;
    public LoginType loginType;
    /**
     * Stored under key "7" by serialize, which parse reads first when choosing the type.
     */
    public LoginType primaryType;
    public boolean needRefresh = true;
    public boolean needVerify = false;
    public String bindIdList;
    /**
     * Bit set of LoginType flags, for example GOOGLE (1) plus FACEBOOK (2) gives 3; types whose
     * flag is 0 never appear in it.
     */
    public int loginAccounts = 0;
    public String nickname;
    public boolean quickLoginEnabled = true;
    public ArrayList<LoginType> loginTypes;
    public String securityEmail ="";
    
    public int ageStatus = 2;
    public int minorStatus = 102;

    /**
     * Leftover map entries from parse or entries copied from a previous record; serialize writes
     * them first, so fixed keys win on a clash.
     */
    private HashMap<String,String> extras;

    public static class LoginTypeBits {
        /**
         * Example: withType(0, GOOGLE) gives 1, and withType on a flag-0 type such as GUEST leaves
         * bits unchanged.
         */
        public static int withType(int bits, LoginType type) {
            return applyType(bits, type, true);
        }

        /**
         * Example: removeType(3, FACEBOOK) computes 3 & ~2 = 1.
         */
        public static int removeType(int bits, LoginType type) {
            return applyType(bits, type, false);
        }

        /**
         * The loop only changes bits when type matches a constant, so a null type returns bits
         * unchanged.
         */
        private static int applyType(int bits, LoginType type, boolean enable) {
            for (LoginType eachType : LoginType.values()) {
                if (type == eachType) {
                    bits = enable ? (bits | eachType.flag) : (bits & (~eachType.flag));
                }
            }
            return bits;
        }

        /**
         * Nothing happens unless a bind is needed; the pick then overwrites both loginType and
         * primaryType.
         */
        public static void resolveLoginType(LoginInfo info, boolean needBind) {
            if ((null == info)||(!needBind)) {
                return;
            }
            Logger.log("info.loginAccounts before:" + info.loginAccounts);
            LoginType preferredType = LoginType.UNKNOWN;
            LoginType extraType = null;
            // Enabled types win over disabled ones: the first disabled type is only kept as a
            // fallback, the first enabled type is the default, and an enabled type whose flag is
            // fully set in loginAccounts wins at once. Example: [GUEST, FACEBOOK, GOOGLE] all
            // enabled with loginAccounts 1 gives GUEST first, FACEBOOK fails (2 & 1 = 0), then
            // GOOGLE matches (1 & 1 = 1) and ends the loop.
            for(LoginType type : info.loginTypes ){
                if (!SdkManager.getSession().isChannelEnabled(type)) {
                    if (null == extraType) {
                        extraType = type;
                    }
                    continue;
                }
                if (preferredType == LoginType.UNKNOWN) {
                    preferredType = type;
                }
                if (type.flag != 0 && (type.flag & info.loginAccounts) == type.flag) {
                    preferredType = type;
                    break;
                }
            }

            Logger.log("info.loginAccounts:" + info.loginAccounts);

            // With no enabled type found, the first listed type is taken even if its channel is
            // disabled.
            if ((preferredType == LoginType.UNKNOWN) && (null != info.loginTypes)
                    && (info.loginTypes.size() > 0)) {
                preferredType = info.loginTypes.get(0);
            }

            // Only reached when the list is empty or its first entry is UNKNOWN, and only used
            // when a token exists.
            if (preferredType == LoginType.UNKNOWN && (null != extraType) && (!TextUtils.isEmpty(info.token))) {
                preferredType = extraType;
            }

            info.loginType = preferredType;
            info.primaryType = preferredType;
        }
    }

    public static class Builder {
        private String uid;
        private String token;
        private String loginToken;
        private String account;
        private ArrayList<LoginType> loginTypes;
        private String securityEmail;

        private LoginType loginType;
        private String bindIdList;
        private boolean needBind;
        private boolean quickLoginEnabled = true;

        private LoginInfo previous;
        private LoginType previousType;
        
        private int ageStatus;
        private int minorStatus;

        /**
         * needBind is true when type is UNKNOWN itself with more than one listed type (a null type
         * fails this test), or when the list is non-empty and lacks the chosen type, e.g. type
         * GOOGLE with list [FACEBOOK].
         */
        public Builder(String uid, String token, String loginToken, String account, LoginType type, String bindIdList, ArrayList<LoginType> loginTypes, Boolean quickLoginEnabled) {
            this.uid = uid;
            this.token = token;
            this.loginToken = loginToken;
            this.account = account;
            this.loginTypes = (loginTypes == null ? new ArrayList<LoginType>() : loginTypes);
            this.bindIdList = bindIdList;
            this.loginType = (type == null ? LoginType.UNKNOWN : type);
            this.ageStatus = 2;
            this.minorStatus = 102;
            this.needBind = (LoginType.UNKNOWN == type && (this.loginTypes.size() > 1)) ||
                    (!this.loginTypes.isEmpty() && (!this.loginTypes.contains(this.loginType)));
            this.quickLoginEnabled = quickLoginEnabled;
        }

        /**
         * Sets loginAccounts from three cases: no previous record or a different uid adds the
         * current type's flag to the fresh bits; the same uid with previousType set copies extras
         * and drops previousType's bit from the old bits, e.g. 3 minus FACEBOOK gives 1; the same
         * uid without previousType keeps the old bits and adds the current type's flag if the type
         * changed.
         */
        private void applyPrevious(LoginInfo info) {
            if (null == info) {
                return;
            }
            if (null == previous || TextUtils.isEmpty(previous.uid) || !(previous.uid.equals(info.uid))) {
                info.loginAccounts = LoginTypeBits.withType(info.loginAccounts, info.loginType);
                return;
            }
            // The copied extras are cleared again when the type being removed is FACEBOOK.
            info.extras.putAll(previous.extras);
            if (null != previousType) {
                if (LoginType.FACEBOOK == previousType && info.extras != null) {
                    info.extras.clear();
                }
                if (previous.loginType != previousType) {
                    info.needRefresh = previous.needRefresh;
                }
                info.loginAccounts = LoginTypeBits.removeType(previous.loginAccounts, previousType);
                return;
            }
            info.loginAccounts = previous.loginAccounts;
            if (previous.loginType == info.loginType) {
                return;
            }
            info.loginAccounts = LoginTypeBits.withType(previous.loginAccounts, info.loginType);
        }

        public Builder setAgeStatus(int ageStatus) {
            this.ageStatus = ageStatus;
            return this;
        }

        /**
         * Only the three bind-related modes force a bind; other modes keep the value worked out in
         * the constructor.
         */
        public Builder markBindSource(LoginMode srcType) {
            if ((LoginMode.BIND_USER == srcType) || (LoginMode.API_BIND == srcType) ||
                    (LoginMode.INHERIT_LOGIN == srcType)) {
                needBind = true;
            }
            return this;
        }

        public Builder setPrevious(LoginInfo info) {
            previous = info;
            return this;
        }

        public Builder setPreviousType(LoginType type) {
            previousType = type;
            return this;
        }

        public Builder setSecurityEmail(String securityEmail) {
            this.securityEmail = TextUtils.isEmpty(securityEmail)?"":securityEmail;
            return this;
        }

        /**
         * applyPrevious must run before resolveLoginType, because the pick reads the loginAccounts
         * bits it sets.
         */
        public LoginInfo build() {
            LoginInfo info = new LoginInfo(uid, token, loginToken, account, securityEmail,loginType, bindIdList, loginTypes,ageStatus,minorStatus);
            info.quickLoginEnabled = quickLoginEnabled;
            applyPrevious(info);
            LoginTypeBits.resolveLoginType(info, needBind);
            return info;
        }

        public Builder setMinorStatus(int minorStatus) {
            this.minorStatus = minorStatus;
            return this;
        }
    }

    private LoginInfo(String uid, String token, String loginToken, String account,String securityEmail, LoginType loginType,
                      String bindIdList, ArrayList<LoginType> loginTypes,int ageStatus,int minorStatus) {
        this.uid = uid;
        this.token = token;
        this.loginToken = loginToken;
        this.loginType = loginType;
        this.primaryType = loginType;
        this.loginTypes = loginTypes;
        this.account = account;
        this.securityEmail = TextUtils.isEmpty(securityEmail)?"":securityEmail;
        this.bindIdList = bindIdList;
        extras = new HashMap<String, String>();

        this.ageStatus = ageStatus;
        this.minorStatus = minorStatus;
    }

    /**
     * Returns null when the data is not a String-to-String map, the map is empty, no type code is
     * present, or the type or account bits are not numbers. Each read uses remove, so the keys
     * still left at the end become extras.
     */
    static public LoginInfo parse(byte[] data) {
        HashMap<String,String> map;
        try {
            map = MapCodec.checkMap((HashMap) MapCodec.deserialize(data), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        if (map.isEmpty()) {
            return null;
        }

        ArrayList<byte[]> loginTypes = null;
        try {
            // Key "6" holds an encoded, serialized list of byte arrays, each the decimal text of a
            // type code; an unreadable list or item is skipped and leaves the list shorter.
            String loginTypeData = map.remove("6");
            if (loginTypeData != null) {
                byte[] jsonData = CryptoUtil.decode(loginTypeData);
                loginTypes = MapCodec.checkedList((ArrayList) MapCodec.deserialize(jsonData), byte[].class);
            }
        } catch (ClassCastException e) {
        }
        ArrayList<LoginType> loginTypeList = new ArrayList<LoginType>();
        if (null != loginTypes) {
            for (byte[] item : loginTypes) {
                try {
                    int code = Integer.valueOf((new String(item))).intValue();
                    // An unknown code maps to UNKNOWN and is recorded on that shared constant by
                    // fromCode.
                    loginTypeList.add(LoginType.fromCode(code));
                } catch (Exception e) {
                }
            }
        }

        String needRefresh = map.remove("8");
        String typeName = map.remove("7");
        String type = map.remove("4");
        String loginAccount = map.remove("10");
        String bindIdList = map.remove("11");
        String needVerfied = map.remove("12");
        String nickName = map.remove("13");
        String quickLoginEnabled = map.remove("14");
        String securityEmail = map.remove("15");
        int ageStatus = 2;
        try {
            // A missing key gives parseInt(null), which throws and keeps the default.
            ageStatus = Integer.parseInt(map.remove("16"));
        } catch (Exception e) {

        }
        int minorStatus = 102;
        try {
            minorStatus = Integer.parseInt(map.remove("17"));
        } catch (Exception e) {

        }
        // older records only carry the type under "4"
        if (TextUtils.isEmpty(typeName)) {
            typeName = type;
        }
        if (TextUtils.isEmpty(typeName)) {
            return null;
        }
        LoginInfo info = null;
        try {
            // Arguments are evaluated left to right, so keys "1", "2", "3" and "5" are removed
            // before the map is stored as extras.
            info = new LoginInfo(map.remove("1"), map.remove("2"), map.remove("3"), map.remove("5"),
                    (TextUtils.isEmpty(securityEmail)?"":securityEmail),
                    LoginType.fromCode(Integer.parseInt(typeName)), bindIdList, loginTypeList,ageStatus,minorStatus);
            info.extras = map;
            // needRefresh is true when absent or "1"; needVerify is true for any present value
            // except "0"; quickLoginEnabled is true only for "1".
            info.needRefresh = (TextUtils.isEmpty(needRefresh) || needRefresh.equals("1"));
            info.needVerify = !(TextUtils.isEmpty(needVerfied) || needVerfied.equals("0"));

            if (!TextUtils.isEmpty(loginAccount)) {
                info.loginAccounts = Integer.parseInt(loginAccount);
            }
            info.nickname = nickName;
            info.quickLoginEnabled = (!TextUtils.isEmpty(quickLoginEnabled) && quickLoginEnabled.equals("1") ? true
                    : false);
            return info;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the JSON array stored under the code's decimal key as text, e.g. code 3 with
     * {"3":[1,2]} gives "[1,2]"; null data, invalid JSON, a missing key or a non-array value give
     * null.
     */
    public static String extractArray(int code, String data) {
        if (null == data) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(data);
            JSONArray arr = obj.optJSONArray(Integer.toString(code));
            if (null == arr) {
                return null;
            }
            return arr.toString();
        } catch (Exception e) {
        }
        return null;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    /**
     * primaryType and loginType must be non-null here, since their codes are read.
     */
    public byte[] serialize() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (extras != null) {
            map.putAll(extras);
        }

        map.put("1", uid);
        map.put("2", token);
        map.put("3", loginToken);
        map.put("5", account);
        map.put("7", String.valueOf(primaryType.getCode()));
        map.put("8", needRefresh ? "1" : "0");
        map.put("12", needVerify ? "1" : "0");
        map.put("14", quickLoginEnabled ? "1" : "0");
        map.put("13", nickname);
        map.put("15", securityEmail);
        map.put("10", "" + loginAccounts);

        map.put("16", ""+ageStatus);
        map.put("17", ""+minorStatus);

        if (null != bindIdList) {
            map.put("11", bindIdList);
        }
        ArrayList<byte[]> loginTypes = new ArrayList<byte[]>();
        if (null != this.loginTypes) {
            for (final LoginType item : this.loginTypes) {
                loginTypes.add(String.valueOf(item.getCode()).getBytes());
            }
        }

        // Key "4" always ends up holding FACEBOOK, GOOGLE or GUEST: other current types fall back
        // to the first FACEBOOK or GOOGLE in loginTypes, else GUEST. Example: loginType TWITTER
        // with list [TWITTER, GOOGLE] writes "4" as 3, while "7" stays 5 from primaryType.
        if (loginType != LoginType.FACEBOOK && loginType != LoginType.GOOGLE && loginType != LoginType.GUEST) {
            map.put("4", String.valueOf(LoginType.GUEST.getCode()));
            if (null != this.loginTypes) {
                for (final LoginType item : this.loginTypes) {
                    if (item == LoginType.FACEBOOK || item == LoginType.GOOGLE) {
                        map.put("4", String.valueOf(item.getCode()));
                        break;
                    }
                }
            }
            map.put("6", CryptoUtil.encode(MapCodec.serialize(loginTypes)));
            return MapCodec.serialize(map);
        }
        map.put("4", String.valueOf(loginType.getCode()));
        map.put("6", CryptoUtil.encode(MapCodec.serialize(loginTypes)));
        return MapCodec.serialize(map);
    }

    /**
     * A bind is needed when the current type's channel is disabled or a non-empty list lacks it;
     * resolveLoginType then re-picks the type.
     */
    public void refreshLoginType() {
        boolean needBind = !(SdkManager.getSession().isChannelEnabled(loginType))
                || (loginTypes != null && !loginTypes.isEmpty() && !loginTypes.contains(loginType));
        LoginTypeBits.resolveLoginType(this, needBind);
    }

    public boolean isAdult(){
        // Only an ageStatus of 1 counts, so the default of 2 is not adult.
        return ageStatus == 1;
    }
    public boolean isMinorRestricted(){
        // Restricted for every value other than the default 102.
        return !(minorStatus == 102);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("LoginInfo:\n");
        buffer.append("uid:").append(uid).append("\n");
        buffer.append("nikename:").append(nickname).append("\n");
        buffer.append("type:").append(loginType.getCode()).append("\n");
        buffer.append("token:").append(token).append("\n");
        buffer.append("login accounts:").append(loginAccounts).append("\n");
        buffer.append("account:").append(account).append("\n");
        buffer.append("securityEmail:").append(securityEmail).append("\n");
        buffer.append("bindIDList:").append(bindIdList).append("\n");
        buffer.append("needReFresh:").append(needRefresh).append("\n");

        buffer.append("ageStatus:").append(ageStatus).append("\n");
        buffer.append("minorStatus:").append(minorStatus).append("\n");
        return buffer.toString();
    }
}
