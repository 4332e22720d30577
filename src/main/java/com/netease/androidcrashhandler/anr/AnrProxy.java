/*
 * Watches the main thread for hangs, saves each reported hang's stack trace to a file, and passes
 * the error to the stored crash callback, which start's listener reads when a hang occurs.
 */
package com.netease.androidcrashhandler.anr;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * anr检测代理类
 */
public class AnrProxy {
	
	private static final String	TAG	= "AnrProxy";
	
	private static AnrProxy		sAnrProxy			= null;
	
	/** JavaCrash回调类对象 */
	private JavaCrashCallBack		mJavaCrashCallBack	= null;

	private AnrProxy() {

	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static AnrProxy getInstance() {
		if (sAnrProxy == null) {
			sAnrProxy = new AnrProxy();
		}
		return sAnrProxy;
	}

	/**
	 * 開啓anr检测监听
	 */
	public void start() {
		LogUtils.i("trace", "AnrProxy [start] start");
		// Reports a hang when the main thread does not respond within 5000 ms.
		ANRWatchDog mANRWatchDog = new ANRWatchDog(5000);
		mANRWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
			@Override
			public void onAppNotResponding(ANRError error) {
				LogUtils.i("trace", "AnrProxy [start] 发生了anr");
				try {
					InitProxy.getInstance();
					String filePath = InitProxy.sUploadFilePath;
					// Replaces any earlier file of this name in the upload folder.
					File f = new File(filePath, "crashhunter.anr");
					FileOutputStream fileOutputStream = new FileOutputStream(f);
					PrintStream printStream = new PrintStream(fileOutputStream);
					error.printStackTrace(printStream);
					printStream.close();
					LogUtils.i("trace", "AnrProxy [start] anr日志写入到 crashhunter.anr");
					LogUtils.i("trace", "AnrProxy [start] anr事件回调给接入方");
					mJavaCrashCallBack.crashCallBack(error);
				} catch (FileNotFoundException e) {
					LogUtils.i("trace", "AnrProxy [start] FileNotFoundException=" + e.toString());
					e.printStackTrace();
				}
			}
		});
		mANRWatchDog.start();
	}

	public JavaCrashCallBack getJavaCrashCallBack() {
		return mJavaCrashCallBack;
	}

	/**
	 * The listener reads this when a hang is reported, not when start runs.
	 */
	public void setJavaCrashCallBack(JavaCrashCallBack mJavaCrashCallBack) {
		this.mJavaCrashCallBack = mJavaCrashCallBack;
	}
}
