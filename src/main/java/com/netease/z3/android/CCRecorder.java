/*
 * Forwards recorder requests to the SdkMgr singleton: show and hide start and stop the CC service,
 * and the two getters return its performance and window-state values unchanged.
 */
package com.netease.z3.android;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;

public class CCRecorder {
    private Activity m_context;
    
    public CCRecorder(Activity context) {
        m_context = context;
    }
    
    public void regist() {
    }
    
    public void silentLogin(String account, String password) {
    }
    
    public int getRecordPerformance() {
        return SdkMgr.getInst().getCCPerformance();
    }
    
    public void showFPSSetting(boolean state) {
    }
    
    public void hide() {
        SdkMgr.getInst().ntCCStopService();
    }
    
    public void show(String appkey) {
        SdkMgr.getInst().ntCCStartService();
    }
    
    public int getCCWindowState() {
        return SdkMgr.getInst().getCCWindowState();
    }
}
