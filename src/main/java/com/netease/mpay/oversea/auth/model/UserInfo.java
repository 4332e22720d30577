package com.netease.mpay.oversea.auth.model;

import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public class UserInfo extends ApiResult {
    public String uid;
    public String username;
    public String nickname;
    public String accessToken;
    public String avatarUrl = "";
    public String sessionKey;
    public LoginType currentLoginType = LoginType.UNKNOWN;
    public ArrayList<LoginType> loginTypes;
    public String mobile;
    public boolean verified;

    public int serverId;
    public int loginTime;
    public int expireTime;

    public UserInfo(String uid, String username, String accessToken, String nickname, String avatarUrl, String mobile,
                    String sessionKey, int serverId, ArrayList<LoginType> loginTypes, boolean verified, int loginTime, int expireTime) {
        this.uid = uid;
        this.username = username;
        this.accessToken = accessToken;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.loginTypes = loginTypes;
        this.sessionKey = sessionKey;
        this.serverId = serverId;
        this.mobile = mobile;
        this.verified = verified;
        this.loginTime = loginTime;
        this.expireTime = expireTime;
    }
}
