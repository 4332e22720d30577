/*
 * A lazily created singleton that sends a request synchronously through NetCenter and hands the
 * result, which is null on failure, back to the request.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

public class NetProxy {
	private static final String TAG = "Net_Proxy";
	private static NetProxy mNetproxy = null;
	private String mURL = null;

	private NetProxy() {
	}
	
	public static NetProxy getInstance(){
		if(null == mNetproxy){
			mNetproxy = new NetProxy();
		}
		return mNetproxy;
	}

	/**
	 * Sends the request and hands the response back to it.
	 * @param request
	 */
	public void sendRequest(NetRequest request) {
		LogUtils.i("trace", "NetProxy [sendRequest]");
		// request must not be null: excute tolerates null, but onResponseHandle is then called on
		// it.
		NetResponse respone = NetCenter.excute(request);
		request.onResponseHandle(respone);
	}
	
	public String getURL(){
		return mURL;
	}
	
	public void setURL(String url){
		mURL = url;
	}

}
