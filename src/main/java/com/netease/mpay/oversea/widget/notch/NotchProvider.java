/*
 * Chooses one notch strategy per process and moves views out of the notch area. getInstance tries
 * the subclasses in a fixed order and keeps the first that reports support. Each subclass measures
 * through measureNotch. resolveNotchSize caches the size and the left/right insets for the current
 * orientation, and applyToViews hands those values to each NotchTarget. The target then sets its
 * padding or margins.
 */
package com.netease.mpay.oversea.widget.notch;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class NotchProvider {

    public static NotchProvider instance = null;

    /**
     * The chosen instance is stored in a static field, and later calls return it whatever context
     * they pass. NoNotch is last in the list and always supported, so instance is never null
     * afterwards. Below API 26 no detection is tried.
     */
    public static synchronized NotchProvider getInstance(Context context) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotchProvider[] providers = new NotchProvider[]{
                        new DisplayCutoutNotch(),
                        new HuaweiNotch(),
                        new MiuiNotch(),
                        new OppoNotch(),
                        new VivoNotch(),
                        new ReflectCutoutNotch(),
                        new NoNotch(),
                };
                for (NotchProvider provider : providers) {
                    if (provider.isSupported(context)) {
                        instance = provider;
                        break;
                    }
                }
            } else {
                instance = new NoNotch();
            }
        }
        return instance;
    }

    /**
     * A value of −1 means "not measured yet". Subclasses may set leftInset and rightInset during
     * measureNotch.
     */
    protected int leftInset = -1;
    protected int rightInset = -1;
    private int notchSize = -1;
    private int orientation = -1;

    protected abstract boolean isSupported(Context context);

    protected abstract int measureNotch(Context context, Window window);

    /**
     * Only notchSize, leftInset and orientation are checked. After resolveNotchSize both insets
     * are non-negative, so a change of orientation alone forces a new measurement.
     */
    protected final boolean isCacheValid(Context context) {
        return notchSize != -1
                && leftInset != -1
                && orientation == context.getResources().getConfiguration().orientation;
    }

    protected final int resolveNotchSize(Context context, Window window) {
        if (!isCacheValid(context)) {
            // The orientation is stored before measuring. A measured size of 0 is still cached as
            // valid.
            orientation = context.getResources().getConfiguration().orientation;
            notchSize = measureNotch(context, window);
            // Insets that measureNotch left unset become 0, which makes isCacheValid true. Insets
            // set in an earlier orientation are not reset before measureNotch runs again.
            leftInset = leftInset == -1 ? 0 : leftInset;
            rightInset = rightInset == -1 ? 0 : rightInset;
        }
        return notchSize;
    }

    public abstract void apply(Context context, Window window, NotchTarget[] views);

    protected final void applyToViews(Context context, Window window, NotchTarget[] views) {
        int notchSize = resolveNotchSize(context, window);
        // With a size of 0 no view is touched; null targets and targets without a view are
        // skipped.
        if (notchSize > 0) {
            for (NotchTarget view : views) {
                if (view != null
                        && view.view != null) {
                    view.applyOffsets(notchSize, leftInset, rightInset);
                }
            }
        }
    }

    /**
     * Holds how a single view should make room for the notch. gravity 1 offsets both sides, 2 only
     * the left, 3 only the right, and any other value neither side.
     */
    public static class NotchTarget {
        View view;
        boolean usePadding;
        boolean fullScreen;
        int gravity;
        boolean adjustHeight;
        int minHeight;

        public NotchTarget(View view, boolean adjustHeight, boolean usePadding, boolean fullScreen, int gravity) {
            this.view = view;
            this.usePadding = usePadding;
            this.fullScreen = fullScreen;
            this.gravity = gravity;
            this.adjustHeight = adjustHeight;
            // minHeight −1 means the view's height is never enlarged.
            this.minHeight = -1;
        }

        public NotchTarget(View view, boolean adjustHeight, boolean usePadding, boolean fullScreen, int gravity, int minHeight) {
            this.view = view;
            this.usePadding = usePadding;
            this.fullScreen = fullScreen;
            this.gravity = gravity;
            this.adjustHeight = adjustHeight;
            this.minHeight = minHeight;
        }

        /**
         * In fullScreen mode the top offset is 0 and both sides use notchSize. Otherwise the sides
         * use the measured insets, and when adjustHeight is set the height grows to minHeight +
         * notchSize if the view is shorter. For example, with notch 80, minHeight 100 and height
         * 150, 150 < 180, so the height becomes 180.
         */
        private void applyOffsets(int notchSize, int horizontalOffsetLeft, int horizontalOffsetRight) {
            int top = notchSize;
            int horizontal = notchSize;
            int horizontalRight = notchSize;

            if (fullScreen) {
                top = 0;
            } else {
                if (adjustHeight) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    int realHeight = view.getHeight();
                    if (minHeight == -1 || realHeight >= minHeight + notchSize) {
                        // do nothing
                    } else {
                        layoutParams.height = minHeight + notchSize;
                        view.setLayoutParams(layoutParams);
                    }
                }
                horizontal = horizontalOffsetLeft;
                horizontalRight = horizontalOffsetRight;
            }
            // 没有左右偏移且非全屏时，padding 的顶部才下移
            boolean isFullBlock = false;
            // The two inset parameters are tested directly, so a fullScreen target never counts as
            // a full block.
            if (horizontalOffsetLeft == 0 && horizontalOffsetRight == 0 && !fullScreen) {
                isFullBlock = true;
            } else {
                isFullBlock = false;
            }

            // gravity: 1 两侧, 2 左侧, 3 右侧
            if(usePadding) {
                // The top padding changes only when adjustHeight is set and the target is a full
                // block. Example: notch 80, insets 0 and 0, not fullScreen, gravity 1 gives top
                // padding 80 and side paddings 0.
                view.setPadding(
                        2 == gravity || 1 == gravity ? horizontal : view.getPaddingLeft()
                        , !adjustHeight ? view.getPaddingTop() : isFullBlock ? top : view.getPaddingTop()
                        , 3 == gravity || 1 == gravity ? horizontalRight : view.getPaddingRight()
                        , view.getPaddingBottom());
            } else {
                // The view's layout params must be MarginLayoutParams for this cast. The top
                // margin changes only with adjustHeight and no fullScreen.
                ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                ll.setMargins(
                        2 == gravity || 1 == gravity ? horizontal : ll.leftMargin
                        , !adjustHeight || fullScreen ? ll.topMargin : top
                        , 3 == gravity || 1 == gravity ? horizontalRight : ll.rightMargin
                        , ll.bottomMargin);
            }
        }
    }
}
