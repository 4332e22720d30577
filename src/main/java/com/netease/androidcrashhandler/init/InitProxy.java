package com.netease.androidcrashhandler.init;

/**
 * 初始化代理类：保存崩溃文件的上传目录
 */
public class InitProxy {

	/** 待上传文件（crashhunter.anr 等）所在的目录 */
	public static String sUploadFilePath = null;

	private static InitProxy sInitProxy = null;

	private InitProxy() {
	}

	public static InitProxy getInstance() {
		if (sInitProxy == null) {
			sInitProxy = new InitProxy();
		}
		return sInitProxy;
	}
}
