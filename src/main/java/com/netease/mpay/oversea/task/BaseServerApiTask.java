/*
 * Runs one server call off the main thread and delivers the outcome to a ServerApiCallback on the
 * main thread. execute uses a plain thread in quiet mode and an AsyncTask otherwise. Both paths go
 * through runInBackground, which calls the subclass's performInBackground and wraps its value or
 * ApiCallException in a StInfo. onPostPerform then routes that StInfo to onSuccess or onFailure.
 * The quiet, progress and keep setters change how the next execute behaves, so they must be called
 * before it.
 */
package com.netease.mpay.oversea.task;

import static com.netease.mpay.oversea.task.DataStructure.convert2StErrCode;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.DataStructure.StInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.Progress;

public abstract class BaseServerApiTask<Data> {
    protected Activity mActivity;
    protected ServerApiCallback<Data> mCallback;
    protected String mGameId;
    protected Progress mProgress;
    protected boolean mInQuietMode;
    protected boolean mKeepToken;
    protected boolean mKeepDevice;

    protected BaseServerApiTask(Activity activity, String gameId, ServerApiCallback<Data> callback) {
        mActivity = activity;
        mGameId = gameId;
        mCallback = callback;
        mProgress = null;
        mInQuietMode = false;
        mKeepToken = false;
        mKeepDevice = false;

        // This is called from the constructor, so a subclass override runs before the subclass's
        // own field initializers, and those initializers must not reset what it stores.
        initErrorReason();
    }

    /**
     * Only an error with an empty reason is changed. That error gets a reason and resource id
     * looked up from its code, and a new ApiError built from them is returned; an error that
     * already has a reason comes back untouched.
     */
    protected ApiError addLocalErrorMessage(ApiError error) {
        ApiError result = error;
        if (TextUtils.isEmpty(result.reason)) {
            error.reason = getFetchUrlErrorReason(error.getCode());
            error.resId = getFetchUrlErrorReasonId(error.getCode());
            result = new ApiError(error.getCode(), error.resId, error.reason);
        }
        return result;
    }

    /**
     * 任务执行入口，静默模式下在子线程执行，否则通过AsyncTask执行
     */
    public void execute() {
        if (mInQuietMode) {
            new Thread(new QuietTaskRunnable()).start();
        } else {
            new BackgroundTask().execute();
        }
    }

    /**
     * Runs on the calling thread with no progress, no onPrePerform and no callback. It leaves
     * mKeepToken set for the rest of this task's life.
     */
    public StInfo<Data> executeWithoutThread(){
        setKeepToken();
        return runInBackground();
    }

    protected abstract String getFetchUrlErrorReason(int code);

    protected abstract Integer getFetchUrlErrorReasonId(int code);

    protected abstract void initErrorReason();

    /**
     * 结果处理，任务执行完之后在主线程回调
     * @param result : 任务执行结束后的数据
     * @param callBack : 调用方传入的需要获得结果的对象
     */
    protected void onPostPerform(StInfo<Data> result, ServerApiCallback<Data> callBack) {
        if (callBack != null) {
            if (result.success) {
                callBack.onSuccess(result.data);
            } else {
                callBack.onFailure(result.errCode, result.errData);
            }
        }
    }

    /**
     * 任务执行前的一些动作，非静默模式下在主线程执行
     */
    protected void onPrePerform() {

    }

    /**
     * 真实执行任务的代码，是个抽象方法，需要子类实现
     * @return : 本次任务执行完毕之后返回的结果
     * @throws ApiCallException : API异常
     */
    protected abstract Data performInBackground() throws ApiCallException;

    protected StInfo<Data> runInBackground() {
        StInfo<Data> stInfo;
        try {
            Data result = performInBackground();
            stInfo = new StInfo<Data>().success(result);
        } catch (ApiCallException exception) {
            // When the matching keep flag is set, an expired exception is rewrapped as a plain
            // ApiCallException carrying the same error, so convert2StErrCode receives the base
            // type instead of the expired subtype.
            boolean forceReturnLoginExpired = (mKeepToken && exception instanceof ApiCallException.ApiLoginExpiredException)
                    || (mKeepDevice && exception instanceof ApiCallException.ApiDeviceExpiredException);
            ApiCallException retException = exception;
            if (forceReturnLoginExpired) {
                retException = new ApiCallException(exception.getError());
            }

            Logging.log("QA:errorCode=" + retException.getError().code + ", reason:" + retException.getError().reason);

            ApiError error = addLocalErrorMessage(retException.getError());
            stInfo = new StInfo<Data>().fail(convert2StErrCode(retException), error);
        }
        return stInfo;
    }

    protected void setKeepDevice() {
        mKeepDevice = true;
    }

    protected void setKeepToken() {
        mKeepToken = true;
    }

    protected BaseServerApiTask setProgress(Progress progress) {
        mProgress = progress;
        return this;
    }

    protected void setQuiet() {
        mInQuietMode = true;
    }

    private class QuietTaskRunnable implements Runnable {

        @Override
        public void run() {
            final StInfo<Data> result = runInBackground();
            // Quiet mode never shows progress or calls onPrePerform, and without an activity the
            // result is dropped and the callback never runs.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostPerform(result, mCallback);
                    }
                });
            }
        }
    }

    private class BackgroundTask extends AsyncTask<Void, Void, StInfo<Data>> {
        @Override
        protected StInfo<Data> doInBackground(Void... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(StInfo<Data> stInfo) {
            postResult(stInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.showProgress();
            }
            onPrePerform();
        }

        protected StInfo<Data> runTask(Void... params) {
            return runInBackground();
        }

        protected void postResult(StInfo<Data> result) {
            super.onPostExecute(result);
            // The do-while(false) works as a breakable block. When the activity is null or
            // finishing, the progress stays as it is and the callback is not called.
            do {
                if (mActivity == null || mActivity.isFinishing()) {
                    break;
                }
                if (mProgress != null && mProgress.isProgressShowing()) {
                    mProgress.dismissProgress();
                    // Because mProgress is cleared after dismissal, executing this task again
                    // shows no progress unless setProgress is called again.
                    mProgress = null;
                }
                onPostPerform(result, mCallback);
            } while (false);
        }
    }
}
