package com.netease.androidcrashhandler.net;

import java.io.OutputStream;

public interface NetInterrupterImpl {
	/** 向请求的输出流写入请求体 */
	void onInterruptHandle(String info, OutputStream outputStream);
}
