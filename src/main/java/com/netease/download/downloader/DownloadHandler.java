/*
 * Holds the parameters for one download (a single DownloadParams or a batch list), plus a context
 * and a status value, and hands itself to DownloadProxy to start or stop the work. Before
 * starting, startSyn checks connectivity and the batch's wifi-only flag. With no network, it
 * reports a finished event for the batch's first entry through the global download listener
 * instead of starting.
 */
package com.netease.download.downloader;

import android.content.Context;

import com.netease.download.listener.DownloadListenerCore;
import com.netease.download.network.NetworkStatus;
import com.netease.download.util.LogUtil;
import com.netease.ntunisdk.base.ReplacebyPatch;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHandler {

	private static final String TAG = "DownloadHandler";
	private int mStatus;// handler状态
	private DownloadParams mParams;// url/保存路径
	private Context mContext;// context
	private List<DownloadParams> mParamsList;// url list/保存路径

	/**
	 * 构造函数,url
	 */
	DownloadHandler(Context pContext, DownloadParams pParams) {
		// This constructor leaves mParamsList null, so the wifi-only check and the no-network
		// finish event never apply to a single-URL handler.
		setParams(pParams);
		setContext(pContext);
	}

	/**
	 * 构造函数,批量url
	 */
	DownloadHandler(Context pContext, List<DownloadParams> pParamsList) {
		setParamsList(pParamsList);
		setContext(pContext);
	}
	
	/**
	 * 保留对 ReplacebyPatch 的引用
	 */
	@SuppressWarnings("unused")
	private void supportPatch() {
		LogUtil.v("patch", ReplacebyPatch.class.toString());
	}

	/**
	 * 获取状态
	 */
	int getStatus() {
		return mStatus;
	}

	/**
	 * 设置状态
	 */
	void setStatus(int pStatus) {
		mStatus = pStatus;
	}

	/**
	 * 获取context
	 */
	Context getContext() {
		return mContext;
	}

	/**
	 * 设置context
	 */
	void setContext(Context pContext) {
		mContext = pContext;
	}

	/**
	 * 获取url参数
	 */
	DownloadParams getParams() {
		return mParams;
	}

	/**
	 * 设置参数
	 */
	void setParams(DownloadParams pParams) {
		mParams = pParams;
	}

	/**
	 * 设置批量参数
	 */
	void setParamsList(List<DownloadParams> pParams) {
		mParamsList = pParams;
	}

	/**
	 * 获取批量参数
	 */
	List<DownloadParams> getParamsList() {
		return mParamsList;
	}

	/**
	 * 启动任务
	 */
	public boolean startSyn(Context pContext) {
		// Returns false without starting either when there is no network (after sendFinish) or
		// when on mobile data with a wifi-only batch. Otherwise it stores the given context and
		// starts the download.
		boolean isStart;
		// 检查网络
		if (!NetworkStatus.isConnected(pContext)) {
			sendFinish();
			LogUtil.i(TAG, "no network connected");
			isStart = false;
		} else {
			// Only the first list entry's wifi-only flag decides for the whole batch, and in this
			// case no finish event is sent to the listener.
			if (NetworkStatus.isConnectedMobile(pContext) && getParamsList() != null && getParamsList().size() > 0 && getParamsList().get(0).isWifiOnly()) {
				LogUtil.i(TAG, "this is a wifi only task");
				isStart = false;
			}else {
				setContext(pContext);
				LogUtil.i(TAG, "handler to start");
				DownloadProxy.starSyntDownload(this);
				isStart = true;
			}
		}
		return isStart;
	}

	/**
	 * 停止下载
	 */
	public boolean stop() {
		LogUtil.i(TAG, "handler to stop");
		DownloadProxy.stopTaskDownload(this);
		return true;
	}

    @Override
    public String toString() {
        // The batch list is left out, so a batch handler prints mParams as null.
        return "DownloadHandler{" +
                "mStatus=" + mStatus +
                ", mParams=" + mParams +
                ", mContext=" + mContext +
                '}';
    }
    
    /**
     *无网络时，直接返回失败信息。
     */
	private void sendFinish() {
		JSONObject data;
		// Nothing is reported for a single-URL handler or an empty list.
		if (mParamsList != null && mParamsList.size() > 0) {
			DownloadParams params = mParamsList.get(0);
			data = new JSONObject();
			try {
				data.put("size", params.getSize());
				data.put("filename", params.getUrlSuffix());
				// The payload describes only the first entry, with the fixed code 13; the other
				// entries of a batch get no event of their own.
				data.put("code", 13);
				data.put("filepath", params.getFilePath());
				data.put("md5", params.getMd5());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.i(TAG, "onFinish data2="+data);
			// When no listener is registered, the event is dropped.
			if (DownloadListenerCore.getInstances()
					.getDownloadListener() != null) {
				DownloadListenerCore.getInstances()
						.getDownloadListener().onFinish(data);
			}
		}
	}

}
