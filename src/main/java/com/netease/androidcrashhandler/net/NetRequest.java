/*
 * Holds what NetCenter needs to send a request: URL, method, timeouts, header map and parameter
 * map, each with a default. The response and body-writing callbacks from its interfaces are not
 * implemented here.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class NetRequest implements NetResponseImpl, NetInterrupterImpl, Callable<Integer> {
	private static final String TAG = "NOne_Request";

	/**
	 * NetCenter puts this boundary in the Content-Type header on the plain HTTP path.
	 */
	public static final String BOUNDARY = "--------------------------THISISFORMBOUNDARY";  
	protected String mUrl = "https://dump-upload.example/upload";  
	/**
	 * NetCenter sends any method other than POST as GET.
	 */
	protected String mMethod = "POST";
	protected HashMap<String, Object> mHeaderMap = new HashMap<String, Object>();
	/**
	 * Both timeouts are in milliseconds, as handed to setConnectTimeout and setReadTimeout, so 5 *
	 * 1000 is five seconds.
	 */
	protected int mConnectTimeOut = 5 * 1000;
	protected int mReadTimeOut = 5 * 1000;
	protected Map<String, Object> mParamsMap = new HashMap<String, Object>();
	private NetCallbackImpl mNetCallbackImpl = null;
	
	public String getmUrl() {
		return mUrl;
	}
	public void setmUrl(String url) {
		LogUtils.i("trace", "NetRequest [setmUrl] url = " + url);
		this.mUrl = url;
	}
	
	public String getmMethod() {
		return mMethod;
	}
	public void setmMethod(String mMethod) {
		this.mMethod = mMethod;
	}
	
	public int getmConnectTimeOut() {
		return mConnectTimeOut;
	}
	public void setmConnectTimeOut(int mConnectTimeOut) {
		this.mConnectTimeOut = mConnectTimeOut;
	}
	
	public int getmReadTimeOut() {
		return mReadTimeOut;
	}
	public void setmReadTimeOut(int mReadTimeOut) {
		this.mReadTimeOut = mReadTimeOut;
	}
	
	public Map<String, Object> getmParams() {
		return mParamsMap;
	}

	/**
	 * Stores the given map itself; null is allowed, since NetCenter and toString both skip a null
	 * map.
	 */
	public void setmParams(Map<String, Object> mParams) {
		this.mParamsMap = mParams;
	}
	
	public HashMap<String, Object> getmHeaderMap() {
		return mHeaderMap;
	}

	public void setmHeaderMap(HashMap<String, Object> headerMap) {
		this.mHeaderMap = headerMap;
	}

	public NetCallbackImpl getmNetCallbackImpl() {
		return mNetCallbackImpl;
	}
	public void setmNetCallbackImpl(NetCallbackImpl callBack) {
		this.mNetCallbackImpl = callBack;
	}
	
	@Override
	public String toString() {
		String info = "NetRequest " + "mUrl=" + mUrl + ", mMethod=" + mMethod;
		if (null != mHeaderMap) {
			info += ", mHeaderMap=" + mHeaderMap.toString();
		}
		if (null != mParamsMap) {
			info += ", mParams=" + mParamsMap.toString();
		}
		return info;
		
	}

}
