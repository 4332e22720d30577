/*
 * Shared static helpers for the SDK's windows and views. They set full-screen or immersive system
 * UI flags and display-cutout mode, toggle FLAG_NOT_FOCUSABLE around dialog show calls, and show
 * or hide the soft keyboard. They also build state-list and ripple backgrounds from bitmaps or
 * drawables, and apply notch insets to the web title bar and content views. Two abstract listener
 * classes filter clicks by time and editor actions by type before calling a subclass hook. All the
 * helpers are stateless except the click throttle, whose last-click time is shared across every
 * instance.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.image.cache.BitmapCache;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.notch.NotchProvider;

public class WindowUtils {
    /**
     * 获取转换为px值单位的状态栏高度，若获取失败，返回默认处理值
     */
    public static int getStatusBarHeight(Context con, int def) {
        // Any failure, or a missing framework "status_bar_height" dimen (id 0), leaves def as the
        // result.
        int height = def;
        try {
            Resources resources = con.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable ignored) {
        }
        return height;
    }

    /**
     * 获取颜色值，兼容不同系统版本的Resources.getColor调用
     *
     * @param res     资源容器
     * @param colorId 颜色资源ID
     * @throws Resources.NotFoundException id无效时抛出
     */
    public static int getCompatColor(Resources res, int colorId) {
        // From API 23 the theme-aware overload is used with a null theme; older versions use the
        // deprecated one-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return res.getColor(colorId, null);
        } else {
            return res.getColor(colorId);
        }
    }

    /**
     * 将位图Bitmap对象转换为图像Drawable对象.
     *
     * @param con 上下文对象Context.
     * @param b   位图Bitmap对象.
     * @return 图像Drawable.
     */
    public static Drawable bitmapToDrawable(Context con, Bitmap b) {
        return new BitmapDrawable(con.getResources(), b);
    }

    /**
     * creates a StateListDrawable.
     *
     * @param con     上下文对象Context.
     * @param iStNor  Normal状态图片.
     * @param iStPre  Pressed状态图片.
     * @param iStDisa Disable状态图片.
     * @return StateListDrawable状态图片.
     */
    public static StateListDrawable createStateDrawable(Context con, Bitmap iStNor, Bitmap iStPre, Bitmap iStDisa) {
        try {
            StateListDrawable bg = new StateListDrawable();
            Drawable norDrawable = bitmapToDrawable(con, iStNor);
            Drawable preDrawable = bitmapToDrawable(con, iStPre);
            Drawable disaDrawable = bitmapToDrawable(con, iStDisa);

            // A StateListDrawable uses the first entry that matches. Pressed is therefore listed
            // before plain enabled, so a pressed enabled view shows the pressed image, and a
            // focused view also shows it. The empty set at the end catches anything else with the
            // normal image.
            bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, preDrawable);
            bg.addState(new int[]{android.R.attr.state_pressed}, preDrawable);
            bg.addState(new int[]{android.R.attr.state_focused}, preDrawable);
            bg.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
            bg.addState(new int[]{-android.R.attr.state_enabled}, disaDrawable);
            bg.addState(new int[]{}, norDrawable);
            return bg;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The normal image is required: an empty URL or a failed load returns null. Missing pressed or
     * disabled images fall back to the normal bitmap, so a single URL still gives a usable state
     * drawable.
     */
    public static StateListDrawable loadStateDrawable(Context con, String stNorUrl,
                                                      String stPreUrl, String stDisaUrl, int targetWidth, int targetHeight) {
        if (TextUtils.isEmpty(stNorUrl)) {
            return null;
        }

        Bitmap stNor = BitmapCache.getInstance().getBitmap(stNorUrl, targetWidth, targetHeight);
        if (stNor == null) {
            return null;
        }

        Bitmap stPre = null;
        if (!TextUtils.isEmpty(stPreUrl)) {
            stPre = BitmapCache.getInstance().getBitmap(stPreUrl, targetWidth, targetHeight);
        }
        if (stPre == null) {
            stPre = stNor;
        }

        Bitmap stDisa = null;
        if (!TextUtils.isEmpty(stDisaUrl)) {
            stDisa = BitmapCache.getInstance().getBitmap(stDisaUrl, targetWidth, targetHeight);
        }

        if (stDisa == null) {
            stDisa = stNor;
        }

        return WindowUtils.createStateDrawable(con, stNor, stPre, stDisa);
    }

    /**
     * Returns the input unchanged unless it is null or begins with "http", which gives an empty
     * string. For example, "icon_a" stays the same, while any "https" value becomes "".
     */
    public static String stripHttpUrl(String str) {
        if (str != null && !str.startsWith("http")) {
            return str;
        }
        return "";
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) { //若已显示输入法，隐藏之
                // Uses the decor view's window token; if peekDecorView returns null, the resulting
                // exception is swallowed and nothing happens.
                imm.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies notch handling to two views in outerView, the web title bar and the web content;
     * only the title bar target also gets the icon_22 dimension in pixels. Both view ids go
     * through the skin id mapping.
     */
    public static void setupWebLayout(Activity activity, View outerView) {
        if (activity == null || activity.isFinishing()) return;
        if (outerView == null) return;
        final boolean landscape = activity.getResources()
                .getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        NotchProvider.getInstance(activity).apply(activity,
                activity.getWindow(),
                new NotchProvider.NotchTarget[]{
                        new NotchProvider.NotchTarget(
                                outerView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__web_title_bar)),
                                true,
                                true,
                                landscape,
                                1,
                                activity.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__icon_22))
                        ),
                        new NotchProvider.NotchTarget(
                                outerView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__web_content)),
                                false,
                                true,
                                landscape,
                                1
                        )
                }
        );
    }

    /**
     * 弹出软键盘
     *
     * @param v        要获取焦点的EditText控件
     */
    public static void showKeyboard(Activity activity, EditText v) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // 显示输入法
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setFullscreenFlags(Window window) {
        if (window == null) {
            return;
        }
        // From API 28 the layout is allowed to extend into the display cutout on the short edges.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        try {
            View decorView = window.getDecorView();
            //隐藏底部虚拟返回键
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat the new flags are ORed into the current ones, so flags already set
                // on the decor view are kept.
                int flags = decorView.getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(flags);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void setRippleBackground(LoginType loginType, Drawable drawable, View targetView) {
        if (targetView == null) return;
        // The old background resource is cleared first, so the new drawable fully replaces it.
        targetView.setBackgroundResource(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            int rippleColor = 0x44000000;
            // These three login types get a different ripple color from the default.
            if (loginType == LoginType.DMM || loginType == LoginType.STEAM
                    || loginType == LoginType.INHERIT) {
                rippleColor = 0xccaaaaaa;
            }
            // The same ripple color is used for the pressed and the selected state, with the given
            // drawable as content.
            RippleDrawable rippleDrawable = new RippleDrawable(
                    new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}},
                            new int[]{rippleColor, rippleColor}),
                    drawable,
                    null
            );
            targetView.setBackground(rippleDrawable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            targetView.setBackground(new PressedColorDrawable(drawable));
        } else {
            targetView.setBackgroundDrawable(new PressedColorDrawable(drawable));
        }
    }

    // 判断触摸点是否落在View的窗口区域之外
    public static boolean isTouchOutsideView(View view, MotionEvent event) {
        // Positions are taken in window coordinates, and the edges count as outside because the
        // comparisons are strict. For a view at (100,200) sized 50x40, a touch at (100,210) is
        // outside and one at (101,210) is inside. A null view always returns false.
        if (view != null) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = view.getHeight() + top;
            int right = view.getWidth() + left;
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Does the same as setupWebLayout, but finds the two views under the first child of the
     * activity's content frame. It returns early if that child is missing or has no children.
     */
    public static void setupWebLayoutFromContent(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        final boolean landscape = activity.getResources()
                .getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup rootView = content != null ? (ViewGroup) content.getChildAt(0) : null;
        if (rootView == null || rootView.getChildCount() <= 0) return;

        NotchProvider.getInstance(activity).apply(activity,
                activity.getWindow(),
                new NotchProvider.NotchTarget[]{
                        new NotchProvider.NotchTarget(
                                rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__web_title_bar)),
                                true,
                                true,
                                landscape,
                                1,
                                activity.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__icon_22))
                        ),
                        new NotchProvider.NotchTarget(
                                rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__web_content)),
                                false,
                                true,
                                landscape,
                                1
                        )
                }
        );

    }

    public static void setImmersiveFlags(Window window) {
        if (window == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        try {
            View decorView = window.getDecorView();
            //隐藏底部虚拟返回键
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int flags = decorView.getSystemUiVisibility();
                // Adds only stable layout, hidden navigation and sticky immersive flags, and no
                // status bar flags, unlike setFullscreenFlags.
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flags);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Paired with clearNotFocusable around a dialog's show call, with the system UI flags applied
     * in between.
     */
    public static void setNotFocusable(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void clearNotFocusable(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * lastClickTime is static, so a click on any throttled listener blocks clicks on every other
     * one for 300 ms. For example, if a click is accepted at 1000 ms, a click at 1250 is dropped
     * and one at 1300 is accepted.
     */
    public abstract static class ThrottledClickListener implements View.OnClickListener {
        private static long lastClickTime = 0;
        private static final int msgHandledSpan = 300;

        @Override
        public synchronized void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < msgHandledSpan) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            Logger.log("t:" + (SystemClock.elapsedRealtime() - lastClickTime));
            onThrottledClick(v);
        }

        protected abstract void onThrottledClick(View view);
    }

    public abstract static class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done, Go, Search and Next all count as finishing the field and consume the event;
            // any other action returns false so the default handling still runs.
            if ((actionId == EditorInfo.IME_ACTION_DONE)
                    || (actionId == EditorInfo.IME_ACTION_GO)
                    || (actionId == EditorInfo.IME_ACTION_SEARCH)
                    || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                onEditorDone(v);
                return true;
            }
            return false;
        }

        abstract protected void onEditorDone(TextView textView);
    }
}
