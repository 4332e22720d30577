package com.netease.androidcrashhandler.javacrash;

/**
 * 接入方实现：发生崩溃或anr时回调
 */
public interface JavaCrashCallBack {
	void crashCallBack(Throwable throwable);
}
