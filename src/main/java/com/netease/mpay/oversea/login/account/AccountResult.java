package com.netease.mpay.oversea.login.account;

import com.netease.mpay.oversea.login.MapCodec;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.login.model.LoginInfo;

import java.util.HashMap;

/** One account of the quick-login list: its login record and the role last played with it. */
public class AccountResult {
    public String uid;
    public String token;
    public String accountName;
    public String nickname;
    public int loginType;
    public String serverName = "";
    public String roleName = "";
    public boolean quickLogin;
    boolean deleted;
    private LoginInfo loginInfo;

    AccountResult(LoginInfo info) {
        loginInfo = info;
        uid = info.uid;
        token = info.token;
        accountName = info.account;
        nickname = info.nickname;
        loginType = info.loginType.getCode();
        quickLogin = info.quickLoginEnabled;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void updateRole(String serverName, String roleName) {
        this.serverName = serverName;
        this.roleName = roleName;
    }

    static AccountResult fromBytes(byte[] bytes) {
        HashMap<String, String> map;
        try {
            map = MapCodec.checkMap((HashMap) MapCodec.deserialize(bytes), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        LoginInfo info = map == null ? null : LoginInfo.parse(CryptoUtil.decode(map.get("0")));
        if (info == null) {
            return null;
        }
        AccountResult account = new AccountResult(info);
        account.updateRole(map.get("1"), map.get("2"));
        account.deleted = "1".equals(map.get("3"));
        return account;
    }

    byte[] toBytes() {
        HashMap<String, String> map = new HashMap<>();
        map.put("0", CryptoUtil.encode(loginInfo.serialize()));
        map.put("1", serverName);
        map.put("2", roleName);
        map.put("3", deleted ? "1" : "0");
        return MapCodec.serialize(map);
    }
}
