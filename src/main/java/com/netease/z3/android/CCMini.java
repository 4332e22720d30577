/*
 * Wraps the CC voice engine's static mini calls for one activity. A null result string from
 * control or getJsonData is turned into an empty string, so callers never receive null from those
 * two methods.
 */
package com.netease.z3.android;

import android.app.Activity;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

public class CCMini {
    private Activity m_context;
    
    public CCMini(Activity context) {
        m_context = context;
    }
    
    public void start() {
        // Passes the stored activity and a fixed true flag.
        CCVoiceEngine.StartCCMini(m_context, true);
    }
    
    public void close() {
        CCVoiceEngine.CloseCCMini();
    }
    
    public String control(String keyOrJsonName, int val) {
        JNIRetObject obj = CCVoiceEngine.ControlMini(keyOrJsonName, val);
        if (obj.result != null) {
            return obj.result;
        }
        else {
            return "";
        }
    }

    public String getJsonData() {
        JNIRetObject obj = CCVoiceEngine.GetJsonData();
        if (obj.result != null) {
            return obj.result;
        }
        else {
            return "";
        }
    }
}
