/*
 * Resizes the activity's first content child to the window's visible height while a soft keyboard
 * covers part of a fullscreen window, and restores its original layout height later. The
 * constructor sets up nothing unless the window has FLAG_FULLSCREEN and the content frame has a
 * child. In that case it registers a global layout listener. On each layout pass the listener
 * reapplies fullscreen flags and calls onLayoutChanged. That method compares the visible display
 * frame with the last height seen, rewrites the layout params and tells the listener whether the
 * height now differs from the original. onDestroy restores the height and detaches the listener.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.widget.WindowUtils;

public class SoftInputAdjuster {
    /**
     * First child of the content frame; its layout height is the value this class rewrites.
     */
    private View contentView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Visible frame height at the previous check; onLayoutChanged does nothing while the height
     * stays equal to it.
     */
    private int lastVisibleHeight;

    private SoftInputListener listener;

    /**
     * Layout height read from the params at construction (often a constant such as MATCH_PARENT).
     * It is written back when the keyboard is judged closed and on destroy.
     */
    private int originalHeight;
    private android.widget.FrameLayout.LayoutParams layoutParams;

    /**
     * Orientation captured once at construction; it picks which redraw path restoreHeight uses.
     */
    private boolean isLandscape = false;

    public interface SoftInputListener {
        void onKeyboardChanged(boolean open);
    }

    /**
     * Always returns an instance, even when the constructor attached nothing, so callers can hold
     * and destroy it without checks.
     */
    public static SoftInputAdjuster create(Activity activity, SoftInputListener listener) {
        return new SoftInputAdjuster(activity, listener);
    }

    private SoftInputAdjuster(final Activity activity, SoftInputListener listener) {
        // Non-fullscreen windows return here with every field unset; onDestroy copes because
        // restoreHeight runs inside a try.
        if (!isFullscreen(activity)) {
            return;
        }
        final String TAG = "WebViewInputPlugin";

        Logger.log(TAG, "start");
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Both this cast and the params cast below assume the content container is a FrameLayout.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);


        if (this.contentView == null) {
            return;
        }

        this.listener = listener;

        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fullscreen flags are reapplied on every layout pass before the height is
                // measured.
                WindowUtils.setFullscreenFlags(activity.getWindow());
                onLayoutChanged();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The params object is kept and mutated in place, so later height writes take effect on
        // the next layout request.
        layoutParams = (android.widget.FrameLayout.LayoutParams) contentView.getLayoutParams();
        originalHeight = layoutParams.height;
        // Baseline for the first comparison; it is taken after the listener is attached.
        lastVisibleHeight = getVisibleHeight();
    }

    private boolean isFullscreen(Activity activity) {
        // Bitwise test of the window flags; it is true when FLAG_FULLSCREEN is set, whatever the
        // other bits are.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    /**
     * Example with root height 1920 and a previous height of 1920: a new height of 1100 differs by
     * 820, which is more than 480 (a quarter of the root), so the view height becomes 1100. A
     * change from 1800 to 1920 differs by 120, at most 480, and equals the root, so the original
     * height is restored.
     */
    private void onLayoutChanged() {
        int currentVisibleHeight = getVisibleHeight();
        if (currentVisibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = Math.abs(currentVisibleHeight - lastVisibleHeight);

            // A quarter of the root view height is the threshold between a small change and a
            // keyboard-sized change.
            if ((heightDifference <= (rootViewHeight / 4)) && (currentVisibleHeight == rootViewHeight)) {
                //恢复到原始大小
                layoutParams.height = originalHeight;
            } else if (heightDifference > (rootViewHeight / 4)) {
                layoutParams.height = currentVisibleHeight;
            } else {
                // 弹出软键盘代码
                layoutParams.height = currentVisibleHeight;
            }
            Logger.log("scroll", "screenHeight:" + rootViewHeight + "\n" +
                    "heightDifference=" + heightDifference + "\n" +
                    "view Height:" + layoutParams.height);

            // 布局发生变化
            contentView.requestLayout();
            lastVisibleHeight = currentVisibleHeight;
            if (listener != null) {
                // "Open" means only that the applied height is no longer the original value.
                listener.onKeyboardChanged(layoutParams.height != originalHeight);
            }
        }
    }

    /**
     * Returns early when nothing was changed, so no redundant layout request is made.
     */
    private void restoreHeight() {
        if (layoutParams.height == originalHeight) {
            return;
        }
        layoutParams.height = originalHeight;
        if (isLandscape) {
            contentView.requestLayout();
        } else {
            contentView.setVisibility(View.INVISIBLE);
            contentView.requestLayout();
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the removal API that matches the SDK level. On old versions it removes only from a live
     * observer. Nulling the field makes repeated calls harmless.
     */
    private void removeLayoutListener() {
        if (layoutListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                if (contentView.getViewTreeObserver().isAlive()) {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
            layoutListener = null;
        }
    }

    /**
     * Height of the window area left visible by system decorations and the soft keyboard, taken
     * from the content view's window.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Restore errors are swallowed so the listener is still removed.
     */
    public void onDestroy() {
        Logger.log("WebViewInputPlugin", "onDestroy");
        try {
            restoreHeight();
        } catch (Exception ignored) {
        }
        removeLayoutListener();
    }
}
