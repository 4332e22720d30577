/*
 * Decides a tab's background once at construction and applies it to a view later. The background
 * is either a drawable named prefix+key that SkinManager finds, or a dynamic state drawable built
 * from the config's normal, pressed and disabled icon strings. enabled reports whether any
 * background was resolved.
 */
package com.netease.mpay.oversea.ui.page;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.WindowUtils;

public class TabStyle {
    public final String prefix;
    public boolean enabled;
    String icon;
    String iconPressed;
    String iconDisabled;
    public int resourceId = -1;
    boolean dynamic = false;

    public TabStyle(String prefix, PageConfig pageConfig) {
        this.prefix = prefix;
        enabled = resolveBackground(pageConfig);
        icon = pageConfig.icon;
        iconPressed = pageConfig.iconPressed;
        iconDisabled = pageConfig.iconDisabled;
    }

    /**
     * Checked in order: a found resource is static and enabled; else forceShow makes it dynamic
     * and enabled; else an active skin means no background; otherwise dynamic. Example: prefix
     * "netease_mpay_oversea__usercenter_tab_" with key "bind" looks up drawable
     * "netease_mpay_oversea__usercenter_tab_bind", where 0 means not found.
     */
    private boolean resolveBackground(PageConfig config) {
        if (config == null || config.key == null) {
            return false;
        }
        String id = prefix + config.key;
        boolean isActive = SkinManager.getInstance().isSkinActive();
        int resourceId = SkinManager.getInstance().getResourceId(id, "drawable");

        if (resourceId != 0) {
            this.resourceId = resourceId;
            this.dynamic = false;
            return true;
        } else if (config.forceShow) {
            this.dynamic = true;
            return true;
        } else if (isActive) {
            return false;
        } else {
            this.dynamic = true;
            return true;
        }
    }

    @SuppressWarnings("deprecation")
    public void applyBackground(View thumbView, int width, int height) {
        int resId = resourceId;
        // When the dynamic drawable cannot be built, the bundled dynamic tab drawable, mapped
        // through the skin, is used instead. Note that height is passed before width.
        if (dynamic) {
            StateListDrawable drawable = WindowUtils.loadStateDrawable(thumbView.getContext(), icon, iconPressed, iconDisabled, height, width);
            if (drawable != null) {
                // setBackground exists from API 16. Older devices use the deprecated
                // setBackgroundDrawable, which the annotation above covers.
                if (Build.VERSION.SDK_INT >= 16) {
                    thumbView.setBackground(drawable);
                } else {
                    thumbView.setBackgroundDrawable(drawable);
                }
                return;
            } else {
                resId = SkinManager.getInstance().toSkinId(R.drawable.netease_mpay_oversea__usercenter_tab_dynamic);
            }
        }

        thumbView.setBackgroundResource(resId);

    }
}
