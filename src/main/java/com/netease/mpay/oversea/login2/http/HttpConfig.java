package com.netease.mpay.oversea.login2.http;

/** Timeouts of the account server's requests, in milliseconds. */
public class HttpConfig {
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;
}
