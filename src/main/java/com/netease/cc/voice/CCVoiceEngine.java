/*
 * Static JNI bridge to native audio libraries. Each public wrapper calls its native counterpart
 * and turns an UnsatisfiedLinkError into a fallback value, logging it instead of throwing. The
 * static initializer loads four libraries in a fixed order before any wrapper runs. Start and
 * close return -2 on link failure, SetAudioFormat returns -1, and the object-returning calls
 * return a default JNIRetObject.
 */
package com.netease.cc.voice;

import android.content.Context;

public class CCVoiceEngine {
	static {
        // Each library loads in its own try, so one failure is logged and the later loads still
        // run.
        try {
        	System.loadLibrary("AudioCore");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioCore\n" + e);
		}
        
        try {
         	System.loadLibrary("AudioCCReName");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioCC\n" + e);
		}

           try {
         	System.loadLibrary("AudioEngine");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioEngine\n" + e);
		}

		 try {
         	System.loadLibrary("AudioEngineJni");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioEngineJni\n" + e);
		}

   }
	
   /**
    * Returns the native result, or -2 if the native method cannot be linked.
    */
   public static final int StartCCMini(Context c , boolean bPushBack)
   {
		int nStart = -2;
		try {
			nStart = StartCCMiniJNI(c, bPushBack);
		} catch (UnsatisfiedLinkError e) {
			nStart = -2;
			System.err.println("StartCCMini" + "\n" + e);
		}
		return nStart;
   }
   public static final native int StartCCMiniJNI(Context c , boolean bPushBack);

   public static final int CloseCCMini() {
	   int nClose = -2;
		try {
			nClose = CloseCCMiniJNI();
		} catch (UnsatisfiedLinkError e) {
			nClose = -2;
			System.err.println("CloseCCMini" + "\n" + e);
		}
		return nClose;
   }
   public static final native int CloseCCMiniJNI();

   /**
    * On link failure this returns a fresh JNIRetObject with null result and -1 context and retVal,
    * rather than null.
    */
   public static final JNIRetObject ControlMini(String json , int context) {
	   JNIRetObject cc_ret = null;
	   try {
		   cc_ret = ControlMiniJNI(json , context);
 		} catch (UnsatisfiedLinkError e) {
 		    cc_ret = new JNIRetObject();
			System.err.println("ControlMini" + "\n" + e);
		}
		return cc_ret;
	}

   public static final native JNIRetObject ControlMiniJNI(String json , int context);

   public static final JNIRetObject GetJsonData() {
	   JNIRetObject jsonRet = null;
	   try {
		   jsonRet = GetJsonDataJNI();
 		} catch (UnsatisfiedLinkError e) {
 			jsonRet = new JNIRetObject();
			System.err.println("GetJsonData" + "\n" + e);
		}
		return jsonRet;
	}
   public static final native JNIRetObject GetJsonDataJNI();

    /**
     * Unlike the start and close wrappers, failure yields -1, because the catch leaves the initial
     * value unchanged.
     */
    public static final int SetAudioFormat(int pixmt) {
		int nformat = -1;
		try {
			nformat = SetAudioFormatJNI(pixmt);
 		} catch (UnsatisfiedLinkError e) {
			System.err.println("SetAudioFormat" + "\n" + e);
		}
		return nformat;
   }
   public static final native int SetAudioFormatJNI(int format);
}
