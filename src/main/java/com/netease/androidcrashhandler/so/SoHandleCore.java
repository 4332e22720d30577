/*
 * Keeps one lazily created instance that holds an application Context and a libunwind stop flag.
 * On start, it copies the text of the "ntunisdk_so_uuids" asset into the crash upload directory on
 * a background thread. init must be called before start, or the copy is skipped.
 */
package com.netease.androidcrashhandler.so;

import android.content.Context;
import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

/**
 * Function: SO相关的处理
 *
 */
public class SoHandleCore {

    private static final String TAG = "SoHandleCore";
    /**
     * Created on the first getInstance call, with no synchronization.
     */
    private static SoHandleCore sSoHandleCore = null;
    /**
     * Defaults to false and is only changed through its setter.
     */
    private boolean mStopLibunwind = false;
    private Context mContext = null;

    private SoHandleCore() {
    }

    public static SoHandleCore getInstance() {
        if (sSoHandleCore == null) {
            sSoHandleCore = new SoHandleCore();
        }

        return sSoHandleCore;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void start() {
        // 设置 UUID
        storageSoUuidMd5();
    }

    public boolean isStopLibunwind() {
        return mStopLibunwind;
    }

    public void setmStopLibunwind(boolean mStopLibunwind) {
        this.mStopLibunwind = mStopLibunwind;
    }


    /**
     * Function：将 ntunisdk_so_uuids 的内容，保存到本地文件
     *
     */
    public void storageSoUuidMd5() {
        LogUtils.i("trace", "SoHandleCore [setSoUuidMd5] start");

        // Without a prior init call, nothing is read or written.
        if (mContext == null) {
            return;
        }

        // The asset read and file write run off the caller's thread, so start returns at once.
        Thread getSoUuidMd5Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String soUuids = CUtil.getAssetFileContent(mContext, "ntunisdk_so_uuids");
                LogUtils.i("trace", "SoHandleCore [setSoUuidMd5] soUuids=" + soUuids);
                // Null or empty asset content writes no file.
                if (!TextUtils.isEmpty(soUuids)) {
                    InitProxy.getInstance();
                    String sUploadFilePath = InitProxy.sUploadFilePath;
                    // The copied file keeps the asset's name inside the upload directory.
                    CUtil.str2File(soUuids, sUploadFilePath, "ntunisdk_so_uuids");
                } else {
                    LogUtils.i("trace", "SoHandleCore [setSoUuidMd5] soUuids is null");
                }
            }
        });
        getSoUuidMd5Thread.setName("getSoUuidMd5Thread");
        getSoUuidMd5Thread.start();
    }
}
