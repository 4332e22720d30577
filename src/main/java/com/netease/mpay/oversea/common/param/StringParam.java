package com.netease.mpay.oversea.common.param;

public class StringParam extends RequestParam {
    private final String value;

    public StringParam(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
