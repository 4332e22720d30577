/*
 * Shows a password dialog for the guest inherit flow with confirm, skip and close actions, and
 * lets the caller drive it after confirm through a PwdStatusView. The caller must call
 * setStatusView before showInheritPwdDialog, because the status view is dereferenced while the
 * dialog is built and in every close path. Confirm only hands the typed text to
 * PwdActionListener.onConfirm and leaves the dialog open. The caller then uses showHint to show an
 * error under the input, or dismissDialog to close the dialog. Cancel, close and skip each notify
 * the listener and reset the status view.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.skin.SkinManager;

public class InheritPwdDialog {

    public interface PwdStatusListener {
        /**
         * display on dialog content view
         */
        void showHint(String message);

        /**
         * close dialog
         */
        void dismissDialog();
    }

    /**
     * Holds the dialog and its notice TextView while the dialog is up. Both are set by
     * showInheritPwdDialog and cleared by reset, after which showHint and dismissDialog do
     * nothing.
     */
    public static class PwdStatusView implements PwdStatusListener {
        private TextView messageView;
        private Dialog dialog;

        public static PwdStatusView create() {
            return new PwdStatusView();
        }

        PwdStatusView setDialog(Dialog dialog) {
            this.dialog = dialog;
            return this;
        }

        /**
         * Makes the notice view visible, which first holds the default password warning, and
         * replaces its text with the given message.
         */
        @Override
        public void showHint(String message) {
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }

        @Override
        public void dismissDialog() {
            // The isShowing check makes a second call, or a call after the dialog is already
            // closed, a no-op.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Called from each close path so that a reused status view drops the finished dialog and
         * its view.
         */
        void reset() {
            messageView = null;
            dialog = null;
        }
    }

    public interface PwdActionListener {
        void onCancel();

        void onSkip();

        void onConfirm(String pwd);
    }

    private PwdStatusView statusView;

    /**
     * This is a fluent setter that returns this, so it can be chained before showInheritPwdDialog.
     */
    public InheritPwdDialog setStatusView(PwdStatusView statusView) {
        this.statusView = statusView;
        return this;
    }

    public void showInheritPwdDialog(Activity activity, @NonNull final PwdActionListener actionListener) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is cancelable so the back key cancels it, which routes to the
        // OnCancelListener below; touching outside is disabled right after.
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != actionListener) {
                    actionListener.onCancel();
                }
                // dismiss() from the buttons does not fire this listener, so onCancel is reported
                // once per close path, not twice.
                statusView.reset();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        // The window is fetched once and reused after show(); the flags below are applied only
        // when it is not null.
        final Window window = dialog.getWindow();
        WindowUtils.setNotFocusable(window);
        try {
            // A failed show returns without calling any listener; BadTokenException is not logged,
            // but other exceptions are.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger.log(e);
            return;
        }


        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__inherit_pwd_dialog, null, false);
        //默认以宽度计算
        int dialogWidth = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_with_colse_width);
        dialog.setContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The keyboard starts hidden, and when it opens the window pans rather than resizes.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Immersive flags are applied only up to Android 10 (API 29); newer releases skip this
            // call.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                WindowUtils.setImmersiveFlags(window);
            }
            WindowUtils.clearNotFocusable(window);
        }

        // From here on, dismissDialog on the status view can close this dialog.
        statusView.setDialog(dialog);

        final TextView messageView = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_message));
        final TextView noticeView = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_notice));
        final View closeButton = (View) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__close_button));
        final TextView positiveButton = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        final TextView negativeButton = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__negative_button));
        final EditText editText = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_input));
        final ToggleButton pwdShow = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__clear_pwd));
        final TextView delete = dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__delete_pwd));


        messageView.setText(activity.getString(R.string.netease_mpay_oversea__login_guest_switch_account_warnning));
        noticeView.setText(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_warning));
        // This is a field write from the outer class; showHint later updates this view.
        statusView.messageView = noticeView;

        editText.setSingleLine(true);
        editText.setHint(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_hint));
        try {
            editText.setTypeface(messageView.getTypeface());
        } catch (Throwable ex) {
            //ignore
        }

        positiveButton.setText(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
        // The button stays disabled until checkInput sees a valid length.
        positiveButton.setEnabled(false); //默认禁用
        negativeButton.setText(activity.getString(R.string.netease_mpay_oversea__confirm_skip));

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    editText.setText("");
                }
            }
        });

        pwdShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pwdShow.setChecked(isChecked);
                // Checked shows the password as plain text, and unchecked masks it.
                if (isChecked) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != actionListener) {
                    actionListener.onCancel();
                }
                dialog.dismiss();
                statusView.reset();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            private void checkInput(String content) {
                if (!TextUtils.isEmpty(content)) {
                    delete.setVisibility(View.VISIBLE);
                    // The length rule is 6 to 16 characters inclusive: abc12 (5) disables confirm,
                    // abc123 (6) enables it, and 17 characters disable it again. The delete button
                    // shows whenever the text is non-empty, even when its length is out of range.
                    if (content.length() >= 6 && content.length() <= 16) {
                        positiveButton.setEnabled(true);
                        return;
                    }
                } else {
                    delete.setVisibility(View.GONE);
                }

                positiveButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including the delete button's setText(""), which
                // hides delete and disables confirm.
                checkInput(s != null ? s.toString() : "");
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != actionListener) {
                    actionListener.onSkip();
                }
                dialog.dismiss();
                statusView.reset();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = null;
                if (editText != null) {
                    pwd = editText.getText().toString();
                }

                // Empty text is ignored. Nothing here dismisses or resets; the dialog stays up
                // until the caller uses the status view or the user cancels, closes or skips.
                if (!TextUtils.isEmpty(pwd)) {
                    if (null != actionListener) {
                        actionListener.onConfirm(pwd);
                    }
                }
            }
        });
    }

}
