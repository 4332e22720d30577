package com.netease.mpay.oversea.common.param;

public abstract class RequestParam {
    public final String name;

    protected RequestParam(String name) {
        this.name = name;
    }

    public abstract String getValue();
}
