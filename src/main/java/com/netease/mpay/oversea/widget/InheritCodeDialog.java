/*
 * Shows a non-cancelable dialog that displays a guest inherit code with a copy button and a
 * confirm button. showInheritCodeDialog returns without any callback when the activity is null or
 * finishing, or when the code is empty. It builds and shows the AlertDialog first, then inflates
 * the skinned layout and sets the window size and flags. When PermissionChecker.hasPermission
 * passes, it also starts an ImageUploadTask built from the code and account and picks the album
 * warning text; otherwise it shows the plain warning. Copy results are reported through a custom
 * centered toast, and confirm calls the listener and then dismisses.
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
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.util.ClipboardHelper;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.feedback.ImageUploadTask;
import com.netease.mpay.oversea.feedback.TransferImageBuilder;
import com.netease.mpay.oversea.image.cache.ImageSaver;
import com.netease.mpay.oversea.skin.SkinManager;

public class InheritCodeDialog {

    /**
     * Builds a toast from the skinned toast layout. Gravity CENTER with a y offset of -margin
     * lifts it margin pixels above the screen centre. Empty content shows nothing, and any
     * exception while building or showing is swallowed, so it does not propagate into the copy
     * click handler. The method is synchronized on this dialog object.
     */
    private synchronized void showToast(String content, Activity activity, int margin) {
        if (TextUtils.isEmpty(content)) return;

        try {
            if (activity.getResources() == null) {
                return;
            }

            Toast toast = new Toast(activity);
            View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__toast, null, false);
            TextView textView = view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__toast_text));
            textView.setText(content);
            toast.setGravity(Gravity.CENTER, 0, -margin);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            // nothing
        }
    }

    public void showInheritCodeDialog(Activity activity, final String inheritCode, final String account, final DialogInterface.OnClickListener onPositiveLsn) {
        if (null == activity || activity.isFinishing() || TextUtils.isEmpty(inheritCode)) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        WindowUtils.setNotFocusable(dialog.getWindow());

        try {
            // A failed show ends the call silently: BadTokenException (the activity window is
            // gone) returns without logging, and anything else is logged first.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger.log(e);
            return;
        }

        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__inherit_code_dialog, null, false);
        //默认以宽度计算
        int dialogWidth = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        dialog.setContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));


        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowUtils.setFullscreenFlags(window);
            WindowUtils.clearNotFocusable(window);
        }

        // This value is read once here and captured by the copy listener, so every toast from this
        // dialog uses the same offset.
        final int margin = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__margin_80);

        TextView messageView = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_message));
        TextView code = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__guest_inherit_code));

        TextView ok = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));

        TextView copy = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__guest_inherit_copy));
        copy.setText(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_code_copy));

        messageView.setText(activity.getString(R.string.netease_mpay_oversea__login_guest_switch_account_warnning));

        // The permission check decides both the warning text and whether the code is handed to an
        // ImageUploadTask.
        if (PermissionChecker.hasPermission(activity)) {
            messageView.setText(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_code_album_warning));

            String prefix = SdkManager.getInstance().getAppInfo().getAppName();
            // The file name is the app name, an underscore, PermissionChecker.timestamp() and
            // .png; for app name P and timestamp T it is P_T.png.
            String identity = prefix + '_' + PermissionChecker.timestamp() + ".png";
            String dir = ImageSaver.getCameraDirectory();
            String suffix = activity.getString(R.string.netease_mpay_oversea__login_inherit_suffix, prefix);

            // The task is started and no reference is kept, so the dialog does not wait for it and
            // its outcome never reaches this class.
            ImageUploadTask task = new ImageUploadTask(identity, dir, new TransferImageBuilder(inheritCode, account, suffix));
            task.execute();
        } else {
            messageView.setText(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_code_warning));
        }
        code.setText(inheritCode);

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toast;
                // The boolean result of copyToClipboard picks the success or failure message; the
                // dialog stays open either way.
                if (ClipboardHelper.copyToClipboard(activity, inheritCode)) {
                    toast = activity.getString(R.string.netease_mpay_oversea__login_copy_success);

                } else {
                    toast = activity.getString(R.string.netease_mpay_oversea__login_copy_failed);
                }
                showToast(toast, activity, margin);
            }
        });

        ok.setText(activity.getString(R.string.netease_mpay_oversea__confirm_continue));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and receives the dialog as its DialogInterface.
                // There is no negative path, because the dialog is non-cancelable and has no other
                // closing control here.
                if (onPositiveLsn != null) {
                    onPositiveLsn.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }

                dialog.dismiss();
            }
        });
    }
}
