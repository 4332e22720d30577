/*
 * Shows a non-cancelable guide dialog that offers one target login option as a tappable row, plus
 * a close button. showGuideDialog builds and shows an AlertDialog, then inflates the skinned
 * layout into it, sizes the window, and fills the row's text, color and ripple icon from the given
 * ButtonInfo and LoginType. Tapping the row reports BUTTON_POSITIVE and tapping close reports
 * BUTTON_NEGATIVE, and both dismiss the dialog afterwards.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;

public class GuideDialog {
    public void showGuideDialog(Activity activity, String message,
                                LoginType targetAccount, LoginButtonFactory.ButtonInfo target,
                                final DialogInterface.OnClickListener onPositiveLsn,
                                final DialogInterface.OnClickListener onNegativeLsn) {
        // When there is nothing to show the dialog on, the caller still gets a negative answer,
        // but with a null dialog, so listeners must accept a null DialogInterface.
        if (null == activity || activity.isFinishing() || null == target) {
            if (null != onNegativeLsn) {
                onNegativeLsn.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        WindowUtils.setNotFocusable(dialog.getWindow());

        try {
            // show() comes before setContentView below because AlertDialog installs its own
            // content when first shown, which would replace a view set earlier. A
            // BadTokenException, thrown when the activity's window can no longer host a dialog,
            // returns silently and other failures are logged. Neither path invokes a listener.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger.log(e);
            return;
        }

        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__guide_dialog, null, false);
        //默认以宽度计算
        int dialogWidth = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_with_colse_width);
        // Width comes from a skin dimension and height wraps the content; setLayout below applies
        // the same pair to the window itself.
        dialog.setContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));


        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            WindowUtils.setFullscreenFlags(window);
            WindowUtils.clearNotFocusable(window);
        }

        TextView messageView = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_message));
        messageView.setText(message);


        View type = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__type));
        ImageView icon = (ImageView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__icon));
        TextView title = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title));
        // Any failure while filling the row hides it with INVISIBLE, which keeps its space. The
        // click listener is attached last, so a failure before that leaves the row with no
        // positive action.
        try {
            title.setText(target.getText());
            title.setTextColor(target.getTextColor());
            icon.setBackgroundResource(0);
            WindowUtils.setRippleBackground(targetAccount, target.getIcon(), icon);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onPositiveLsn) {
                        onPositiveLsn.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    // The listener runs before dismiss, so it still sees the dialog showing.
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            type.setVisibility(View.INVISIBLE);
        }


        dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onNegativeLsn) {
                    onNegativeLsn.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
    }
}
