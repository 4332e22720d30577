package com.netease.ntunisdk.base;

/** What the game calls on the SDK, through SdkMgr.getInst(). */
public interface GamerInterface {
    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntExtendFunc(String json);

    String getPropStr(String key);

    String getPropStr(String key, String def);

    int getPropInt(String key, int def);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    String getChannel();

    String getUdid();

    int getCCPerformance();

    void ntCCStartService();

    void ntCCStopService();

    int getCCWindowState();
}
