/*
 * Plain data holder for a logged-in user. It holds the uid, token, device id, security email, the
 * login type, and the types bound to the account. Login types are int codes taken from the
 * LOGIN_TYPE_ constants.
 */
package com.netease.mpay.oversea;

public class User {
    public final static int LOGIN_TYPE_UNKNOWN = 0;
    public final static int LOGIN_TYPE_GUEST = 1;
    public final static int LOGIN_TYPE_GAMECENTER = 2;
    public final static int LOGIN_TYPE_GOOGLE = 3;
    public final static int LOGIN_TYPE_FACEBOOK = 4;
    public final static int LOGIN_TYPE_TWITTER = 5;
    public final static int LOGIN_TYPE_DMM = 6;
    public final static int LOGIN_TYPE_STEAM = 7;
    public final static int LOGIN_TYPE_AMAZON = 8;
    public final static int LOGIN_TYPE_LINE = 9;
    public final static int LOGIN_TYPE_LINE_GAME = 10;
    public final static int LOGIN_TYPE_PSN = 11;
    public final static int LOGIN_TYPE_NINTENDO = 13;
    public final static int LOGIN_TYPE_WECHAT = 14;
    public final static int LOGIN_TYPE_VK = 17;

    /**
     * The only constructor overwrites this with its type argument, so the UNKNOWN default is seen
     * only if this field is later reset by hand.
     */
    public int loginType = LOGIN_TYPE_UNKNOWN;


    public String uid;
    public String token;
    public String deviceId;
    public String securityEmail;

    /**
     * Types you have bound.
     */
    public int[] boundTypes;

    /**
     * The third argument becomes loginType. boundTypes is stored as the given array reference, so
     * changes the caller makes to that array show up here.
     */
    public User(String uid, String token, int type, String deviceId, String securityEmail, int[]
            boundTypes) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.boundTypes = boundTypes;
        this.loginType = type;
        this.securityEmail = securityEmail;
    }
}
