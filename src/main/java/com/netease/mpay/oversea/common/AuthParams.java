/*
 * Holds the inputs for a third-party login: the provider, optional bound-account credentials, the
 * origin user, a silent flag, the login mode and extra request parameters. The static create
 * factory passes its arguments to the constructor unchanged. The constructor works out hasBindUser
 * once, from the two bind fields.
 */
package com.netease.mpay.oversea.common;

import android.text.TextUtils;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

/**
 * 第三方登录参数详情类。
 */
public class AuthParams {
    public final LoginType provider;
    /**
     * Not final, so it can change after construction. It starts true only when both bindUserId and
     * bindUserToken are non-empty; for example, id "42" with an empty token gives false.
     */
    public   boolean hasBindUser;
    public final String bindUserId;
    public final String bindUserToken;
    public final String originUserId;
    public final boolean silent;
    /**
     * The constructor copies the caller's items into this list instead of keeping the caller's
     * list, and a null argument leaves it empty.
     */
    public  ArrayList<RequestParam> extraParams = new ArrayList<>();
    public final LoginMode loginMode;

    public AuthParams(LoginType provider, String bindUserId, String bindUserToken, String originUserId, boolean silent, LoginMode loginMode ,ArrayList<RequestParam> extraParams) {
        this.provider = provider;
        if(extraParams!=null) this.extraParams.addAll(extraParams);
        this.bindUserId = bindUserId;
        this.bindUserToken = bindUserToken;
        this.originUserId = originUserId;
        this.hasBindUser = !TextUtils.isEmpty(this.bindUserId) && !TextUtils.isEmpty(this.bindUserToken);
        this.silent = silent;
        this.loginMode = loginMode;
    }

    /**
     * 创建第三方登录参数对象。
     *
     * @param provider   登录类型
     * @param loginMode  登录模式
     * @return           返回第三方登录参数对象。
     */
    public static AuthParams create(LoginType provider, String bindUserId, String bindUserToken, String originUserId, boolean silent, LoginMode loginMode,ArrayList<RequestParam> extraParams) {
        return new AuthParams(provider, bindUserId, bindUserToken, originUserId, silent, loginMode,extraParams);
    }
}
