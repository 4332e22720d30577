/*
 * Turns an alert request into a deferred action. The AlertDialogs builder collects message, button
 * texts, listeners, alert mode and cancelability. build creates a DialogHelper and has
 * prepareAction store a matching Action, which execute runs later. TOAST shows the text in the
 * activity's MessageBar. DIALOG and SCROLL_DIALOG show an AlertDialog whose content is replaced by
 * a skinned layout. Any other mode does nothing. The dialog window goes through
 * WindowUtils.setNotFocusable before show, and through setFullscreenFlags and clearNotFocusable
 * after its layout is set.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.skin.SkinManager;

public class DialogHelper {

    /**
     * Set only by prepareAction, which only build calls. On a helper made with the public
     * constructor alone, execute hits a null here; the catch swallows it and nothing shows.
     */
    private Action pendingAction;
    private Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any Throwable from the action is swallowed, so a failed display reports nothing to the
     * caller. Each call runs the action again and may show another dialog or toast.
     */
    public void execute() {
        try{
            pendingAction.perform();
        }catch (Throwable e){
        }
    }

    public interface Action {
        void perform();
    }

    /**
     * Every argument is captured in the Action closure when build runs, so later builder calls do
     * not change a helper already built.
     */
    private void prepareAction(AlertMode alertType, final CharSequence message,
                               final String positiveText, final DialogInterface.OnClickListener positiveListener,
                               final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean autoCancelable) {
        switch (alertType) {
            case TOAST: {
                pendingAction = new Action() {

                    @Override
                    public void perform() {
                        // A null or empty message, or a null or finishing activity, skips the
                        // toast.
                        if (message != null && !message.equals("") && activity != null && !activity.isFinishing()) {
                            MessageBar.getInstance(activity).show(message);
                        }
                    }
                };
                break;
            }
            case DIALOG:
                pendingAction = new Action() {
                    @Override
                    public void perform() {
                        showAlertDialog(message, positiveText,
                                positiveListener,
                                negativeText,
                                negativeListener,
                                autoCancelable);
                    }
                };
                break;

            case SCROLL_DIALOG:
                pendingAction = new Action() {
                    @Override
                    public void perform() {
                        showScrollDialog(message, positiveText,
                                positiveListener,
                                negativeText,
                                negativeListener,
                                autoCancelable);
                    }
                };
                break;

            default:
                pendingAction = new Action() {
                    @Override
                    public void perform() {

                    }
                };
        }
    }


    /**
     * Same flow as showAlertDialog, with four differences: it uses the scroll layout, looks views
     * up by raw resource id only, leaves the positive button's size alone, and sends a cancel only
     * to the negative listener.
     */
    private void showScrollDialog(final CharSequence message,
                                  final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                  final String negativeText, final DialogInterface.OnClickListener negativeListener,
                                  final boolean autoCancelable) {
        // A null or empty message shows nothing at all.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Builder builder = new Builder(activity);
        builder.setCancelable(autoCancelable);
        // With cancelable on, a back-press cancel is reported to negativeListener as
        // BUTTON_NEGATIVE.
        if(autoCancelable){
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(negativeListener != null){
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // Touching outside never dismisses the dialog, even when it is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        Window dwindow = dialog.getWindow();

        WindowUtils.setNotFocusable(dwindow);

        try {
            // Shown before setContentView because AlertDialog installs its own content when it is
            // created during show. Setting the custom layout afterwards replaces that content.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger.log(e);
            return;
        }

        // Inflated with no parent, so the LayoutParams passed to setContentView decide its width.
        View dialogLayout = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__scroll_dialog, null, false);
        int width = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        dialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(width,
                LayoutParams.WRAP_CONTENT));
        if (null != dwindow) {
            // A transparent window background lets the layout's own shape show. The window is
            // sized to the same dimension width as the content and centred.
            dwindow.setBackgroundDrawable(new ColorDrawable(0));
            dwindow.setLayout(width, LayoutParams.WRAP_CONTENT);
            dwindow.setGravity(Gravity.CENTER);
        }
        WindowUtils.setFullscreenFlags(dwindow);
        WindowUtils.clearNotFocusable(dwindow);

        TextView alertMessage = (TextView) dialogLayout
                .findViewById(R.id.netease_mpay_oversea__alert_message);
        alertMessage.setText(message);

        final TextView positiveButton = (TextView) dialogLayout
                .findViewById(R.id.netease_mpay_oversea__positive_button);
        // Only a null text hides the button; an empty string still shows an empty, clickable
        // button.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, and the dialog is dismissed even when
                    // there is no listener.
                    if (positiveListener != null)
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        final TextView negativeButton = (TextView) dialogLayout
                .findViewById(R.id.netease_mpay_oversea__negative_button);
        if (negativeText != null) {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null)
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shows the standard dialog. Each view is looked up by skin id first and falls back
     * to the raw resource id when the skinned layout lacks it.
     */
    private void showAlertDialog(final CharSequence message,
                                 final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                 final String negativeText, final DialogInterface.OnClickListener negativeListener,
                                 final boolean autoCancelable) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Builder builder = new Builder(activity);
        builder.setCancelable(autoCancelable);
        if(autoCancelable){
            // Cancelling acts like the negative button when one is shown, otherwise like the positive one
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(!TextUtils.isEmpty(negativeText)) {
                        if(negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        return;
                    }

                    if(!TextUtils.isEmpty(negativeText)) {
                        return;
                    }

                    if(!TextUtils.isEmpty(positiveText)) {
                        if(positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Window dwindow = dialog.getWindow();
        WindowUtils.setNotFocusable(dwindow);
        try {
            // Same show-first order as the scroll dialog; here every Throwable other than a
            // BadTokenException is logged.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Throwable e) {
            Logger.log(e);
            return;
        }

        View dialogLayout = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__dialog, null, false);
        int width = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        dialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(width,
                LayoutParams.WRAP_CONTENT));
        if (null != dwindow) {
            dwindow.setBackgroundDrawable(new ColorDrawable(0));
            dwindow.setLayout(width, LayoutParams.WRAP_CONTENT);
            dwindow.setGravity(Gravity.CENTER);
        }
        WindowUtils.setFullscreenFlags(dwindow);
        WindowUtils.clearNotFocusable(dwindow);

        TextView alertMessage = (TextView) dialogLayout
                .findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__alert_message));
        // Falls back to the raw id when the skin id finds nothing.
        if (alertMessage == null)
            alertMessage = (TextView) dialogLayout
                    .findViewById(R.id.netease_mpay_oversea__alert_message);
        alertMessage.setText(message);

        TextView positiveButton = (TextView) dialogLayout
                .findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        if (positiveButton == null)
            positiveButton = (TextView) dialogLayout
                    .findViewById(R.id.netease_mpay_oversea__positive_button);
        if (positiveText != null) {
            // The positive text is fitted by AutoTextSizer against the 120 width dimension, and
            // the button height is fixed from the 37 height dimension. The negative button gets no
            // such sizing.
            int buttonWidth = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__text_view_width_120);
            int buttonHeight = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__button_height_37);

            AutoTextSizer.autoFitTextSize(positiveText, positiveButton, buttonWidth, 12, 1.5f);
            positiveButton.setHeight(buttonHeight);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveListener != null)
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    // The dialog closes after the listener returns, whether or not a listener was
                    // given.
                    dialog.dismiss();
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        TextView negativeButton = (TextView) dialogLayout
                .findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__negative_button));
        if (negativeButton == null)
            negativeButton = (TextView) dialogLayout
                    .findViewById(R.id.netease_mpay_oversea__negative_button);
        // A null negative text hides the button, which also makes the cancel handler fall through
        // to the positive branch.
        if (negativeText != null) {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null)
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Signals that an alert is finished. setCallback wires it into a listener, and fromConfig may
     * call it at once.
     */
    public interface DialogCallback {
        void onComplete();
    }

    /**
     * A fluent builder: every setter returns this. With no setters, the mode is NO_ALERTER, so
     * build gives a helper whose execute does nothing. Texts and listeners default to null, and
     * cancelable defaults to false.
     */
    public static class AlertDialogs {
        private Activity activity;
        private CharSequence message;
        private String positiveText;
        private String negativeText;

        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private AlertMode alertType = AlertMode.NO_ALERTER;
        private boolean cancelable = false;

        public AlertDialogs(Activity activity) {
            this.activity = activity;
        }

        /**
         * Stores the callback as the negative listener, replacing any set before; a later
         * setNegativeListener replaces it in turn. The dialog and button arguments are ignored.
         */
        public AlertDialogs setCallback(final DialogCallback callback) {
            this.setNegativeListener(new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            return this;
        }

        public AlertDialogs setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogs setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public AlertDialogs setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Makes a new DialogHelper on each call, so one builder can produce several helpers.
         */
        public DialogHelper build() {
            DialogHelper dialog  = new DialogHelper(activity);
            dialog.prepareAction(alertType,message, positiveText, negativeListener, negativeText,
                    positiveListener, cancelable);
            return dialog;
        }

        public AlertDialogs setNegativeListener(OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public AlertDialogs setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public AlertDialogs setPositiveListener(OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public AlertDialogs setAlertType(AlertMode alertType) {
            this.alertType = alertType;
            return this;
        }

        /**
         * A null config becomes a default ErrorInfo. If the mode is NO_ALERTER or TOAST, or the
         * message is empty, the callback runs right away, before execute. Otherwise it is left to
         * the dialog's listeners. For example, a TOAST with message "x" calls onComplete now, and
         * the toast still appears when execute runs. The helper always carries the confirm text,
         * cancelable true and the config's mode.
         */
        public static DialogHelper fromConfig(Activity activity, ErrorInfo alertConfig, DialogHelper.DialogCallback callback) {
            if(alertConfig == null){
                alertConfig = new ErrorInfo();
            }
            if(((AlertMode.NO_ALERTER == alertConfig.alerter || AlertMode.TOAST == alertConfig.alerter || TextUtils.isEmpty(alertConfig.message))
                    && callback != null)){
                callback.onComplete();
            }
            AlertDialogs builder = new AlertDialogs(activity);
            builder.setPositiveText(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
            builder.setCallback(callback);
            builder.setCancelable(true);
            builder.setMessage(alertConfig.message);
            builder.setAlertType(alertConfig.alerter);
            return builder.build();
        }

        /**
         * Has no buttons or listeners; execute only posts the message to the MessageBar.
         */
        public static DialogHelper toast(Activity activity, CharSequence message) {
            AlertDialogs helper =  new AlertDialogs(activity);
            helper.setMessage(message);
            helper.setAlertType(AlertMode.TOAST);
            return helper.build();
        }

        /**
         * Not cancelable and has no negative text, so only the positive button is visible.
         */
        public static DialogHelper scrollDialog(Activity activity, CharSequence message, String positiveText,
                                                DialogInterface.OnClickListener negativeListener) {
            AlertDialogs helper =  new AlertDialogs(activity);
            helper.setMessage(message);
            helper.setPositiveText(positiveText);
            helper.setNegativeListener(negativeListener);
            helper.setAlertType(AlertMode.SCROLL_DIALOG);
            helper.setCancelable(false);
            return helper.build();
        }

        /**
         * Mind the parameter order: positiveText, negativeListener, negativeText,
         * positiveListener. The dialog is not cancelable.
         */
        public static DialogHelper dialog(Activity activity, CharSequence message, String positiveText,
                                          DialogInterface.OnClickListener negativeListener, String negativeText,
                                          DialogInterface.OnClickListener positiveListener) {
            return createDialog(activity, message, positiveText, negativeListener, negativeText, positiveListener,false);
        }

        /**
         * Shared by dialog, cancelableDialog and simpleDialog. They differ only in cancelability
         * and in whether a negative text and positive listener are passed.
         */
        private static DialogHelper createDialog(Activity activity, CharSequence message, String positiveText,
                                               DialogInterface.OnClickListener negativeListener, String negativeText,
                                               DialogInterface.OnClickListener positiveListener, boolean cancelable){
            AlertDialogs helper =  new AlertDialogs(activity);
            helper.setMessage(message);
            helper.setPositiveText(positiveText);
            helper.setNegativeListener(negativeListener);
            helper.setNegativeText(negativeText);
            helper.setPositiveListener(positiveListener);
            helper.setAlertType(AlertMode.DIALOG);
            helper.setCancelable(cancelable);
            return helper.build();
        }

        /**
         * Passes null for the negative text and positive listener. A back-press cancel therefore
         * skips the negative branch of the cancel handler and takes the positive-text branch.
         */
        public static DialogHelper cancelableDialog(Activity activity, CharSequence message, String positiveText,
                                                    DialogInterface.OnClickListener negativeListener) {
            return createDialog(activity, message, positiveText, negativeListener, null, null, true);
        }

        public static DialogHelper cancelableDialog(Activity activity, CharSequence message, String positiveText,
                                                    DialogInterface.OnClickListener negativeListener, String negativeText,
                                                    DialogInterface.OnClickListener positiveListener) {
            return createDialog(activity, message, positiveText, negativeListener, negativeText, positiveListener, true);
        }

        /**
         * One button, not cancelable; with no negative text, only the positive button shows.
         */
        public static DialogHelper simpleDialog(Activity activity, CharSequence message, String positiveText,
                                                DialogInterface.OnClickListener negativeListener) {
            return createDialog(activity, message, positiveText, negativeListener, null, null, false);
        }

    }
}
