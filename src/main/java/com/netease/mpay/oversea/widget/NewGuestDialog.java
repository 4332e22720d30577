/*
 * Shows a confirmation dialog for creating a new guest account, optionally with the current user's
 * login type icon and nickname. The constructor stores the activity, login type and nickname;
 * showDialog builds and shows an AlertDialog, then inflates the skinned layout, sizes the window
 * and fills in the tip texts. Each of the two buttons appears only when its text is non-null, and
 * each reports BUTTON_POSITIVE or BUTTON_NEGATIVE before dismissing. When showLogin is true, back
 * cancels the dialog and this is also reported as BUTTON_NEGATIVE.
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
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.common.log.Logger;

public class NewGuestDialog {

    private Activity activity;
    private LoginType account;
    /**
     * This field may be replaced inside showDialog: an empty nickname is overwritten with the
     * login button text, and the replacement persists for later calls on this object.
     */
    private String nickname;

    public NewGuestDialog(Activity activity, LoginType account, String nickname) {
        this.activity = activity;
        this.account = account;
        this.nickname = nickname;
    }

    public void showDialog(
                                     String positiveStr, final DialogInterface.OnClickListener positiveListener,
                                     String negativeStr, final DialogInterface.OnClickListener negativeListener,
                                     String accountGuide, boolean showLogin) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // showLogin both makes the dialog cancelable by back and attaches the cancel listener.
        // When it is false, back does nothing and there is no cancel callback.
        builder.setCancelable(showLogin);
        if (showLogin) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != negativeListener) {
                        // A cancel is reported as a negative click, with the same which value that
                        // the negative button sends.
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        WindowUtils.setNotFocusable(dialog.getWindow());
        try {
            // show() comes before setContentView because AlertDialog installs its own content when
            // first shown. A failed show returns without calling any listener.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger.log(e);
            return;
        }

        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__login_new_guest_dialog, null, false);
        //默认以宽度计算
        int dialogWidth = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        dialog.setContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));


        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            WindowUtils.setFullscreenFlags(window);
            WindowUtils.clearNotFocusable(window);
        }

        // The tip texts are fixed string resources and do not depend on the arguments.
        TextView messageView = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_message));
        messageView.setText(activity.getString(R.string.netease_mpay_oversea__create_new_guest_tips));

        TextView attentionView = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_attention));
        attentionView.setText(activity.getString(R.string.netease_mpay_oversea__create_new_guest_confirm));

        /**
         * 显示当前用户的登录方式
         */
        if (account != null) {
            dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__current_user)).setVisibility(View.VISIBLE);
            ImageView iconView = (ImageView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__login_type));
            TextView nicknameView = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__nickname));

            // iconFor supplies both the icon and the fallback nickname; for an empty nickname the
            // row shows the button text for this login type.
            LoginButtonFactory.ButtonInfo target = LoginButtonFactory.iconFor(activity, account, false);
            if (TextUtils.isEmpty(nickname)) {
                nickname = target.getText();
            }
            nicknameView.setText(nickname);
            try {
                // If setting the icon throws, the whole current-user row is hidden again, even
                // though the nickname was already set.
                iconView.setImageDrawable(target.getIcon());
            } catch (Exception e) {
                //直接隐藏该控件
                dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__current_user)).setVisibility(View.GONE);
            }
        } else {
            // Without a login type the row is hidden, so only the tips and buttons show.
            dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__current_user)).setVisibility(View.GONE);
        }


        TextView positiveButton = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        // A null positiveStr hides the button and installs no listener; an empty string still
        // shows it.
        if (positiveStr != null) {
            positiveButton.setText(positiveStr);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != positiveListener) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    // The listener runs before dismiss and receives the dialog as its
                    // DialogInterface.
                    dialog.dismiss();
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        TextView negativeButton = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__negative_button));
        // This follows the same null rule as the positive button. A click here and a back cancel
        // both report BUTTON_NEGATIVE to negativeListener.
        if (negativeStr != null) {
            negativeButton.setText(negativeStr);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != negativeListener) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }
}
