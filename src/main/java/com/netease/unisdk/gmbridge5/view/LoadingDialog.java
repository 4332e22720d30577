package com.netease.unisdk.gmbridge5.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.netease.unisdk.gmbridge5.widget.BallClipRotateIndicator;

/**
 * 请求gmtoken期间的转圈对话框
 */
public class LoadingDialog {
    private final Dialog mDialog;
    private final BallClipRotateIndicator mIndicator = new BallClipRotateIndicator();

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView spinner = new ImageView(context);
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        spinner.setImageDrawable(mIndicator);
        mDialog.setContentView(spinner, new ViewGroup.LayoutParams(size, size));
    }

    public void show() {
        mDialog.show();
        mIndicator.start();
    }

    public void destroy() {
        mIndicator.stop();
        mDialog.dismiss();
    }
}
