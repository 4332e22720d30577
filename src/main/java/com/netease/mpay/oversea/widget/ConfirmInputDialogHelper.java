/*
 * Shows a two-button confirmation dialog whose positive button stays disabled until the user types
 * the confirm word, which is the same string the positive button displays, compared ignoring case.
 * The dialog is shown first, and its content view, size and window flags are applied afterwards. A
 * text watcher keeps the button's enabled state in step with the input, and the positive click
 * handler checks the text again before calling back. Cancelling with back, or pressing the
 * negative button, reports BUTTON_NEGATIVE to the caller's listener.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.skin.SkinManager;

public class ConfirmInputDialogHelper {

    /**
     * Does nothing for an empty message, and does nothing when show fails, so in those cases
     * neither listener is called.
     */
    public void showConfirmInputDialog(final Activity activity, String message,
            final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // Back cancels the dialog and is reported as a negative click; touching outside does not
        // cancel, because of the next lines.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // The window is shown while flagged not focusable, and the flag is cleared only after the
        // layout and system UI flags are set below.
        WindowUtils.setNotFocusable(dialog.getWindow());
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger.logError(e);
            return;
        }
        // The skinned layout replaces the AlertDialog's default content, so the views looked up
        // below come from this layout.
        View contentView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__login_second_confirm_dialog, null, false);
        int width = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Clearing FLAG_ALT_FOCUSABLE_IM along with FLAG_NOT_FOCUSABLE lets the input method
            // attach to the EditText in this dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Immersive flags are applied only on API 29 and below; newer versions keep the
            // window's default system bars.
            if (Build.VERSION.SDK_INT <= 29) {
                WindowUtils.setImmersiveFlags(window);
            }
            WindowUtils.clearNotFocusable(window);
        }

        TextView alertMessage = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_message));
        alertMessage.setText(message);

        final TextView positiveButton = (TextView) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        positiveButton.setText(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
        // Starts disabled; only a matching entry in alertInput enables it.
        positiveButton.setEnabled(false);

        TextView negativeButton = (TextView)  dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__negative_button));
        negativeButton.setText(activity.getString(R.string.netease_mpay_oversea__confirm_cancel));

        final EditText alertInput = (EditText) dialog.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_input));
        alertInput.setSingleLine(true);
        alertInput.setHint(activity.getString(R.string.netease_mpay_oversea__alert_hint));
        alertInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState(s != null ? s.toString() : null);
            }

            // A null or non-matching text disables the button, e.g. typing the confirm word in a
            // different case enables it, while an extra trailing space does not.
            private void updateConfirmState(String sureText) {
                boolean enable = sureText != null && sureText.equalsIgnoreCase(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
                positiveButton.setEnabled(enable);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                // The dialog is dismissed rather than cancelled here, so the cancel listener does
                // not also fire a second negative callback.
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is checked again at click time, so the callback runs only when the
                // input still matches; otherwise the click is ignored and the dialog stays open.
                String sureText = null;
                if (alertInput != null) {
                    sureText = alertInput.getText().toString();
                }
                if (sureText != null && sureText.equalsIgnoreCase(activity.getString(R.string.netease_mpay_oversea__confirm_sure))) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            }
        });
    }
}
