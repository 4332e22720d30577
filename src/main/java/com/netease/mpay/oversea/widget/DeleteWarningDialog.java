/*
 * Shows a non-cancellable warning dialog that displays a login type's icon and label with a
 * message and two caller-labelled buttons. The caller's listeners receive the button result, and
 * the dialog dismisses itself after either button. When the dialog cannot be shown, or its inputs
 * are unusable, the negative listener may be called with a null dialog, so listeners must accept a
 * null DialogInterface. Layout and window setup happen after show, in the same order as the other
 * dialogs in this package.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

public class DeleteWarningDialog {

    public static void showDeleteWarning(final Activity activity, LoginType loginType,
            String loginTypeText, String message, String positiveButtonPreffix, final DialogInterface.OnClickListener positiveListener,
            String negativeButtonPreffix, final DialogInterface.OnClickListener negativeListener) {
        // With no usable activity or login type, the dialog is not built and the caller gets an
        // immediate negative result with a null dialog.
        if (activity == null || activity.isFinishing() || loginType == null) {
            if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancellable, so only the two buttons close it, and each button reports its own
        // result.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        WindowUtils.setNotFocusable(dialog.getWindow());
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
            return;
        } catch (Exception e) {
            Logger.logError(e);
            return;
        }
        View contentView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__delete_warning_dialog, null, false);
        int width = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Unlike the confirm-input dialog, this window gets the full-screen flags, which also
            // hide the status bar, on every API level.
            WindowUtils.setFullscreenFlags(window);
            WindowUtils.clearNotFocusable(window);
        }

        TextView alertMessage = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_message));
        // An empty message falls back to the enum constant name, e.g. a STEAM login type shows
        // "STEAM".
        if (TextUtils.isEmpty(message)) {
            message = loginType.name();
        }
        alertMessage.setText(message);
        ImageView loginTypeImg = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__login_type));
        TextView loginTypeTxt = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__login_type_text));
        LoginButtonFactory.ButtonInfo buttonInfo = LoginButtonFactory.iconFor(activity, loginType, false);
        // If setting the label or the icon throws, the whole last-type container is made
        // INVISIBLE, so it keeps its space in the layout while its contents are hidden.
        try {
            loginTypeTxt.setText(loginTypeText);
            loginTypeImg.setImageDrawable(buttonInfo.getIcon());
        } catch (Exception e) {
            dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__last_type))
                    .setVisibility(View.INVISIBLE);
        }

        TextView positiveButton = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        // The button labels are used exactly as passed, with nothing added.
        positiveButton.setText(positiveButtonPreffix);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });

        TextView negativeButton = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__negative_button));
        negativeButton.setText(negativeButtonPreffix);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
    }
}
