package com.netease.mpay.oversea.widget;

import android.app.Activity;

/** The one loading dialog the SDK shows at a time. */
public class LoadingDialog {
    private static LoadingDialog instance;
    private LoadingDialog2 dialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public synchronized void show(Activity activity) {
        dismiss();
        dialog = LoadingDialog2.create(activity, false, null);
        dialog.execute();
    }

    public synchronized void dismiss() {
        if (dialog != null) {
            dialog.dismissSafely();
            dialog = null;
        }
    }
}
