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
    public   boolean credentialsValid;
    public final String key;
    public final String secret;
    public final String scope;
    public final boolean silent;
    public  ArrayList<RequestParam> bindList = new ArrayList<>();
    public final LoginMode loginType;

    public AuthParams(LoginType provider, String key, String secret, String scope, boolean silent, LoginMode loginType ,ArrayList<RequestParam> bind) {
        this.provider = provider;
        if(bind!=null) this.bindList.addAll(bind);
        this.key = key;
        this.secret = secret;
        this.scope = scope;
        this.credentialsValid = !TextUtils.isEmpty(this.key) && !TextUtils.isEmpty(this.secret);
        this.silent = silent;
        this.loginType = loginType;
    }

    /**
     * 创建第三方登录参数对象。
     *
     * @param provider   登录类型
     * @param loginType  登录模式
     * @return           返回第三方登录参数对象。
     */
    public static AuthParams create(LoginType provider, String key, String secret, String scope, boolean silent, LoginMode loginType,ArrayList<RequestParam> bind) {
        return new AuthParams(provider, key, secret, scope, silent, loginType,bind);
    }
}
