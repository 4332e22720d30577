package com.netease.mpay.oversea.web;

public final class R {
    private R() {
    }

}
