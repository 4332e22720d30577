/*
 * Sends a NetRequest over HTTP or HTTPS with HttpURLConnection and wraps the status code in a
 * NetResponse, adding the response stream when the call succeeds. excute picks the transport from
 * the URL prefix. Each transport method flattens the request's parameter map into a key=value
 * string, appends it to the URL for GET or writes it as the body for POST, and lets the request
 * write more body bytes itself. It then reads the status. A null request, an unknown scheme or any
 * caught exception ends in a null return.
 */
package com.netease.androidcrashhandler.net;

import android.text.TextUtils;

import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class NetCenter {
	/**
	 * Paired with NetRequest.BOUNDARY to form the Content-Type header, which only the plain HTTP
	 * path sets.
	 */
	private static final String MULTIPART_FORMDATA = "multipart/form-data";
	private static final String TAG = "Net";
	
	/**
	 * Sends the request over http or https, depending on the scheme of its URL.
	 * @param request
	 * @return the response, or null if the request could not be sent
	 */
	public static NetResponse excute(NetRequest request) {
		LogUtils.i("trace", "NetCenter [excute]");
		NetResponse respone = null;
		if (null == request) {
			LogUtils.i("trace", "NetCenter [excute] request error");
			return respone;
		}
		String oriUrl = request.getmUrl();
		LogUtils.i("trace", "NetCenter [excute] oriUrl=" + oriUrl);
		
		if(TextUtils.isEmpty(oriUrl)) {
			LogUtils.i("trace", "NetCenter [excute] oriUrl error");
			return respone;
		} 
		// The https test must come first, since every https URL also starts with http; a URL with
		// any other prefix matches neither branch and null is returned.
		if(oriUrl.startsWith("https")) {
			LogUtils.i("trace", "NetCenter [excute] excuteHttps");
			respone = excuteHttps(request);
		} else if (oriUrl.startsWith("http")) {
			LogUtils.i("trace", "NetCenter [excute] excuteHttp");
			respone = excuteHttp(request);
		}
		
		return respone;
	}

	/**
	 * Returns a NetResponse holding only the status code for codes outside 200 to 299, one that
	 * also holds the unread input stream for 2xx codes, and null when an exception is caught.
	 */
	public static NetResponse excuteHttp(NetRequest request) {
		LogUtils.i("trace", "NetCenter [excuteHttp]");
		NetResponse respone = null;
		if (null == request) {
			LogUtils.i("trace", "NetCenter [excuteHttp] request error");
			return respone;
		}
		
		String oriUrl = request.getmUrl();
		String method = request.getmMethod();
		int connectTimeOut = request.getmConnectTimeOut();
		int readTimeOut = request.getmReadTimeOut();
		Map<String, Object> mParam = request.getmParams();
		LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl=" + oriUrl + ", method=" + method
    			+ ", connectTimeOut=" + connectTimeOut + ", readTimeOut=" + readTimeOut);
    	
		// These checks only log and do not stop the request.
		if(TextUtils.isEmpty(oriUrl)) {
			LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl error");
		}
		if (TextUtils.isEmpty(method)) {
			LogUtils.i("trace", "NetCenter [excuteHttp] method error");
		}
		
		// Joins parameters as key=value pairs separated by &, in the map's iteration order, with
		// keys and values appended as they are; for example a=1 and b=2 give a=1&b=2. The string
		// serves as the GET query or the POST body and stays empty when there are no parameters.
		StringBuilder paramBuilder = new StringBuilder();
		if (null != mParam && mParam.size() > 0) {
			LogUtils.i("trace", "NetCenter [excuteHttp] mParam=" + mParam.toString());
			
			for (Map.Entry<String, Object> entry : mParam.entrySet()) {
				
				if (paramBuilder.length() > 0) {
					paramBuilder.append("&");
				}
				paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
			
			if("GET".equalsIgnoreCase(method) && paramBuilder.length() > 0) {
				if(oriUrl.endsWith("?")) {
					oriUrl = oriUrl + paramBuilder.toString();
				} else if(oriUrl.contains("?")) {
					oriUrl = oriUrl + "&" + paramBuilder.toString();
				} else {
					oriUrl = oriUrl + "?" + paramBuilder.toString();
				}
			}
		}
		
		try {
			URL url = new URL(oriUrl);
			HttpURLConnection mConnection = (HttpURLConnection) url.openConnection();
			
			mConnection.setConnectTimeout(connectTimeOut);
			mConnection.setReadTimeout(readTimeOut);
			mConnection.setDoInput(true);
			mConnection.setDoOutput("POST".equalsIgnoreCase(method));
			mConnection.setUseCaches(false);
			mConnection.setRequestMethod(method);
			mConnection.setRequestProperty("Connection", "keep-alive");
			
			// Set before the request's own headers, so a Content-Type entry in the header map
			// replaces it, because setRequestProperty overwrites an existing key.
			mConnection.setRequestProperty(
			        "Content-Type",
			        MULTIPART_FORMDATA + "; boundary=" + NetRequest.BOUNDARY);
			
			// Header values are cast to String; a value of another type throws ClassCastException,
			// which the generic catch turns into a null result.
			HashMap<String, Object> headerMap = request.getmHeaderMap();
			if (null != headerMap && headerMap.size() > 0) {
				for(Map.Entry<String, Object> entry : headerMap.entrySet()) {
					LogUtils.i("trace", "NetCenter [excuteHttp] entry.getKey()=" + entry.getKey()
			    			+ ", entry.getValue()=" + (String)entry.getValue());
					mConnection.setRequestProperty(entry.getKey(), (String)entry.getValue());
				}
			}
			
			LogUtils.i("trace", "NetCenter [excuteHttp] method=" + method);
			if("POST".equalsIgnoreCase(method)) {
				LogUtils.i("trace", "NetCenter [excuteHttp] post");
				// The parameters are written and flushed through the UTF-8 writer before
				// onInterruptHandle writes raw bytes to the same stream, so they come first in the
				// body. The finally block closes writer and stream even if the request's write
				// throws.
				OutputStream os = mConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				try {
				writer.write(paramBuilder.toString());
				writer.flush();
				
				// the request writes its own body data to the stream
				request.onInterruptHandle("", os);
				writer.flush();
				} finally {
				writer.close();
				os.close();
				}
			} else {
				// Overrides the method set above, so every method other than POST, such as PUT,
				// goes out as GET.
				mConnection.setRequestMethod("GET");
			}
			LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl error11");
			mConnection.connect();
			LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl error22");
			
			int code = mConnection.getResponseCode();
			// Codes below 200 or from 300 up get a response without a stream. For example, 404
			// yields NetResponse(404, request) and 201 yields one carrying the stream.
			if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
				respone = new NetResponse(code, request);
			} else if("POST".equalsIgnoreCase(method)) {
				respone = new NetResponse(mConnection.getResponseCode(), request, mConnection.getInputStream());
				mConnection.getResponseMessage();
			} else {
				respone = new NetResponse(mConnection.getResponseCode(), request, mConnection.getInputStream());
			}
		} catch (MalformedURLException e) {
			LogUtils.i("trace", "NetCenter [excuteHttp] MalformedURLException=" + e);
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.i("trace", "NetCenter [excuteHttp] IOException=" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.i("trace", "NetCenter [excuteHttp] Exception=" + e);
			e.printStackTrace();
		}
		
		return respone;
	}
	
	/**
	 * Unlike the HTTP path, this always enables output and sets no multipart Content-Type. For
	 * POST only status 200 carries the input stream, while GET always asks for it.
	 */
	public static NetResponse excuteHttps(NetRequest request) {
		LogUtils.i("trace", "NetCenter [excuteHttps]");
		NetResponse respone = null;
		if (null == request) {
			LogUtils.i("trace", "NetCenter [excuteHttps] request error");
			return respone;
		}
		
		String oriUrl = request.getmUrl();
		String method = request.getmMethod();
		int connectTimeOut = request.getmConnectTimeOut();
		int readTimeOut = request.getmReadTimeOut();
		Map<String, Object> mParam = request.getmParams();
		LogUtils.i("trace", "NetCenter [excuteHttps] oriUrl=" + oriUrl + ", method=" + method
    			+ ", connectTimeOut=" + connectTimeOut + ", readTimeOut=" + readTimeOut);
    	
		if(TextUtils.isEmpty(oriUrl)) {
			LogUtils.i("trace", "NetCenter [excuteHttps] oriUrl error");
		}
		if (TextUtils.isEmpty(method)) {
			LogUtils.i("trace", "NetCenter [excuteHttps] method error");
		}
		
		// Builds the parameter string and GET query the same way excuteHttp does.
		StringBuilder paramBuilder = new StringBuilder();
		if (null != mParam && mParam.size() > 0) {
			LogUtils.i("trace", "NetCenter [excuteHttps] mParam=" + mParam.toString());
			
			for (Map.Entry<String, Object> entry : mParam.entrySet()) {
				
				if (paramBuilder.length() > 0) {
					paramBuilder.append("&");
				}
				paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
			
			if("GET".equalsIgnoreCase(method) && paramBuilder.length() > 0) {
				if(oriUrl.endsWith("?")) {
					oriUrl = oriUrl + paramBuilder.toString();
				} else if(oriUrl.contains("?")) {
					oriUrl = oriUrl + "&" + paramBuilder.toString();
				} else {
					oriUrl = oriUrl + "?" + paramBuilder.toString();
				}
			}
		}
		LogUtils.i("trace", "NetCenter [excuteHttps] oriUrl=" + oriUrl);
		 
		try {
			URL url = new URL(oriUrl);
			HttpsURLConnection mHttpsConn = (HttpsURLConnection) url.openConnection();
			
			mHttpsConn.setConnectTimeout(connectTimeOut); 
			mHttpsConn.setReadTimeout(readTimeOut);
			mHttpsConn.setDoInput(true);
			mHttpsConn.setDoOutput(true);
			mHttpsConn.setUseCaches(false);
			mHttpsConn.setRequestMethod(method);
			mHttpsConn.setRequestProperty("Connection", "keep-alive");
			
			HashMap<String, Object> headerMap = request.getmHeaderMap();
			if (null != headerMap && headerMap.size() > 0) {
				for(Map.Entry<String, Object> entry : headerMap.entrySet()) {
					LogUtils.i("trace", "NetCenter [excuteHttps] entry.getKey()=" + entry.getKey()
			    			+ ", entry.getValue()=" + (String)entry.getValue());
					mHttpsConn.setRequestProperty(entry.getKey(), (String)entry.getValue());
				}
			}
			
			// Same body order as excuteHttp: parameters through the UTF-8 writer first, then the
			// request's own bytes written straight to the stream.
			if("POST".equalsIgnoreCase(method)) {
				LogUtils.i("trace", "NetCenter [excuteHttps] post");
				OutputStream os = mHttpsConn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				LogUtils.i("trace", "NetCenter [excuteHttps] post paramBuilder=" + paramBuilder.toString());
				writer.write(paramBuilder.toString());
				writer.flush();
				
				// the request writes its own body data to the stream
				request.onInterruptHandle("", os);
				writer.flush();
				writer.close();
				os.close();
			} else {
				mHttpsConn.setRequestMethod("GET");
			}
			mHttpsConn.connect();
			
			LogUtils.i("trace", "NetCenter [excuteHttps] connect");
			// A POST answered with 201 or another non-200 code gets no stream, the same as an
			// error code.
			if("POST".equalsIgnoreCase(method)) {
				int code = mHttpsConn.getResponseCode();
				if (HttpsURLConnection.HTTP_OK == code) {
					respone = new NetResponse(mHttpsConn.getResponseCode(), request, mHttpsConn.getInputStream());
				} else {
					respone = new NetResponse(mHttpsConn.getResponseCode(), request);
				}
			} else {
				// For a status of 400 or above getInputStream throws an IOException, so this path
				// returns null instead of a response with the code.
				respone = new NetResponse(mHttpsConn.getResponseCode(), request, mHttpsConn.getInputStream());
			}
		} catch (MalformedURLException e) {
			LogUtils.i("trace", "NetCenter [excuteHttps] MalformedURLException=" + e);
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.i("trace", "NetCenter [excuteHttps] IOException=" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.i("trace", "NetCenter [excuteHttps] Exception=" + e);
			e.printStackTrace();
		}
		
		return respone;
	}

}
