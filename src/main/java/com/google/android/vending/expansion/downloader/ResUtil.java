package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class ResUtil {
	
	private static Context context = null;
	
	public static void init(Context context) {
		if(ResUtil.context == null)
			ResUtil.context = context;
	}
	
	public static int getResId(String res_type, String res_name) {
		int resId = context.getResources().getIdentifier(res_name, res_type, context.getPackageName());
		return resId;
	}

}
