/*
 * A full-screen, transparent loading overlay dialog that can be shown through the Showable
 * interface and that forwards the first back press to a login event handler. The create factory
 * sets cancelability, stores the handler in keyHandler, and installs a key listener that reads the
 * handler back from the dialog. onCreate sets up the window and inflates the skinned loading
 * layout. show and dismissSafely wrap the framework calls so that repeated or failing calls are
 * ignored or only logged.
 */
package com.netease.mpay.oversea.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.Showable;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginEventAdapter;

public class LoadingDialog2 extends Dialog implements Showable {
    public LoadingDialog2(Context context) {
        super(context);
    }

    /**
     * cancelable controls whether the dialog's own back handling may also cancel it, independently
     * of keyHandler.
     */
    public static LoadingDialog2 create(Context context, boolean cancelable, final LoginEventAdapter keyHandler) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        dialog.setCancelable(cancelable);
        dialog.keyHandler = keyHandler;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a non-repeated back key is forwarded; a held-down key's auto-repeats are
                // ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    LoginEventAdapter handler = ((LoadingDialog2) dialog).keyHandler;
                    // The dialog is dismissed only when the handler exists and returns true from
                    // onBackPressed.
                    if (handler != null && handler.onBackPressed()) {
                        dialog.dismiss();
                    }
                }

                // Returning false leaves the key to the dialog's default handling, which cancels
                // it only when it was created cancelable.
                return false;
            }
        });
        return dialog;
    }

    /**
     * Read by the key listener at key time, so replacing it through setKeyHandler takes effect for
     * later presses.
     */
    LoginEventAdapter keyHandler;

    @Override
    public void execute() {
        // Calling execute while the dialog is already visible does nothing; show failures are
        // logged and not rethrown.
        if (!isShowing()) {
            try {
                show();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    public void setKeyHandler(LoginEventAdapter keyHandler) {
        this.keyHandler = keyHandler;
    }

    public void dismissSafely() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // requestFeature must come before setContentView, which is why the window setup
            // precedes inflation.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowUtils.setFullscreenFlags(window);
        }
        View contentView = SkinManager.getInstance().inflate(getContext(), R.layout.netease_mpay_oversea__loading_layout, null, false);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // The flag is set before show and cleared after the full-screen flags, so the system UI
        // flags are in place before the window becomes focusable.
        WindowUtils.setNotFocusable(getWindow());
        super.show();
        WindowUtils.setFullscreenFlags(getWindow());
        WindowUtils.clearNotFocusable(getWindow());
    }
}
