/*
 * An Activity that, on creation, passes itself to unisdkdctool as both the context and the result
 * listener. When the SDK reports an upload ID through onUploadID, it writes that ID, the SDK log
 * and the "version" property to logcat.
 */
package com.netease.unisdk.dctool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * DCToolPlugin类 - 大数据实时接入SDK插件部分
 */
public class DCToolPlugin extends Activity implements unisdkdctoolListener{

	//1. 游戏在主Activity中集成DCToolPlugin
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        // Android requires the super call before the SDK setup below.
        super.onCreate(savedInstanceState);  
        Log.i("DCTOOL", "DCToolPlugin onCreate calling.");
        
        //2. 在游戏启动后进行初始化，将Activity做为第一个参数进行初始化，回调接口设置为第二个参数并自行实现OnUploadID方法
        unisdkdctool.ntInitConfigOfdctool(this, this);
    }
	
	//3. 回调方法实现
	@Override
	public void onUploadID(String uploadId) {
		// Runs only as a callback, after ntInitConfigOfdctool has registered this Activity as the
		// listener.
		Log.i("DCTOOL", "DCToolPlugin get uploadId: " + uploadId);
		Log.i("DCTOOL", "DCToolPlugin get DCTOOL Log: " + unisdkdctool.ntGetSDKLog());
		Log.i("DCTOOL", "DCToolPlugin get DCTOOL Log: " + unisdkdctool.ntGetProp("version"));
	}
}
