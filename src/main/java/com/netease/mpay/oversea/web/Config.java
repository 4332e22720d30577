/*
 * Plain holder for the orientation, version code and debug flag that are passed through
 * BridgeChromeClient into InjectedBridgeApi.
 */
package com.netease.mpay.oversea.web;

public class Config {
    public boolean isLandscape;
    public String versionCode;
    public boolean debug;


    public Config(boolean isLandscape, String versionCode, boolean debug) {
        this.isLandscape = isLandscape;
        this.versionCode = versionCode;
        this.debug = debug;
    }

}
