package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘不会让页面让位：按可见区域调整内容高度，并通知键盘弹起/收起
 */
public class GMActivityOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mChild;
    private final GMWebviewActivity.KeyboardListener mListener;
    private int mUsableHeight;
    private boolean mKeyboardUp;

    private GMActivityOnGlobalLayoutListener(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        mListener = listener;
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void assistActivity(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        new GMActivityOnGlobalLayoutListener(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mChild.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight == mUsableHeight || usableHeight <= 0) {
            return;
        }
        mUsableHeight = usableHeight;
        int fullHeight = mChild.getRootView().getHeight();
        // 可见区域少于整屏的3/4，视为键盘弹起
        boolean keyboardUp = fullHeight - usableHeight > fullHeight / 4;
        mChild.getLayoutParams().height = keyboardUp ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
        mChild.requestLayout();
        if (keyboardUp != mKeyboardUp) {
            mKeyboardUp = keyboardUp;
            if (keyboardUp) {
                mListener.up();
            } else {
                mListener.down();
            }
        }
    }
}
