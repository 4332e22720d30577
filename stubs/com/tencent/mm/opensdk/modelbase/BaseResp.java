/*
 * Stand-in for the WeChat OpenSDK (a sign-in service that is not here): WeChat's answer; errCode 0
 * is success.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
