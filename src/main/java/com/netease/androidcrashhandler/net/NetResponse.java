/*
 * Carries the outcome of one send: the HTTP status code, the request that produced it and, for
 * successful statuses, the connection's unread input stream.
 */
package com.netease.androidcrashhandler.net;

import java.io.InputStream;

public class NetResponse {
	private static final String TAG = "NetResponse";
	private int mStatusCode;
	private NetRequest mRequest;
	private InputStream mInputStream;
	
	public NetResponse(int statusCode, NetRequest request, InputStream inputStream) {
		mStatusCode = statusCode;
		mRequest = request;
		mInputStream = inputStream;
	}
	
	/**
	 * Leaves the stream null; NetCenter uses this form for non-success codes, so callers must
	 * check for null before reading.
	 */
	public NetResponse(int statusCode, NetRequest request) {
		mStatusCode = statusCode;
		mRequest = request;
	}
	
	public int getmStatusCode() {
		return mStatusCode;
	}
	public void setmStatusCode(int mStatusCode) {
		this.mStatusCode = mStatusCode;
	}
	public NetRequest getmRequest() {
		return mRequest;
	}
	public void setmRequest(NetRequest mRequest) {
		this.mRequest = mRequest;
	}
	public InputStream getmInputStream() {
		return mInputStream;
	}
	public void setmInputStream(InputStream mInputStream) {
		this.mInputStream = mInputStream;
	}
}
