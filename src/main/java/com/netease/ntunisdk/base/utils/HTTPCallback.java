package com.netease.ntunisdk.base.utils;

/** Hears an HTTPQueue request's answer ("" when none came); returning true has the request sent again later. */
public interface HTTPCallback {
    boolean processResult(String result, String transParam);
}
