/*
 * Collects an email address, checks its format, asks the user to confirm it in a dialog, and then
 * sends it through LoginFlow in email-update mode. If the returned status names a page, the
 * handler dismisses the loading dialog and switches the page manager to that page. Other outcomes
 * go through BaseLoginHandler's default routing. The close control ends the flow with a
 * CancelResult. Touches outside the email region hide the keyboard, and touches inside show it.
 * createView sets the fields that onTouchEvent reads.
 */
package com.netease.mpay.oversea.country;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.login.BaseLoginHandler;
import com.netease.mpay.oversea.login.LoginFlow;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

public class EmailInputFragment extends BasePage {

    private View regionView;
    private EditText emailInput;

    private void showConfirmDialog(final String email) {
        // The prompt string is formatted with the email, and highlightText then colours that same
        // email inside it.
        String title = activity.getString(R.string.netease_mpay_oversea__lvu_email_confirm_tips, email);
        int color = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
        CharSequence text;
        try {
            text = PermissionChecker.highlightText(title, new int[]{color}, new String[]{email});
        } catch (Exception e) {
            e.printStackTrace();
            text = title;
        }
        String cancel = activity.getString(R.string.netease_mpay_oversea__lvu_cancel);
        String confirm = activity.getString(R.string.netease_mpay_oversea__lvu_confirm);
        // Only the confirm button starts the submission. The cancel listener does nothing itself,
        // so the user stays on this page and can edit the address.
        DialogHelper.AlertDialogs.dialog(activity, text, confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitEmail(email);
                    }
                },
                cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        ).execute();
    }

    private void submitEmail(final String email) {
        // The loading dialog shown here is dismissed in onLoginSuccess below or by one of
        // BaseLoginHandler's finish methods.
        LoadingDialog.getInstance().show(activity);
        LoginFlow task = new LoginFlow(activity, new BaseLoginHandler(activity, uiHelper, loginData) {
            @Override
            public void onLoginSuccess(String pageName) {
                LoadingDialog.getInstance().dismiss();
                // pageName comes from PageFactory.pageName for minor statuses 0 to 3, and it is
                // rebuilt with this page's type and the shared loginData.
                pageManager.selectEntry(PageFactory.createPage(pageName, pageConfig.pageType, loginData));
            }
        });
        // withEmail sets mode 5, so LoginFlow sends an UpdateEmailRequest carrying this address.
        task.withEmail(email).start();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View child = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__lvu_input_email, container, false);
        regionView = child.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_email_region));
        emailInput = (EditText) child.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_email));

        TextView deleteView = (TextView) child.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_email_delete));

        View close = child.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_close));
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uiHelper.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, new ErrorInfo()), loginData.getCallback());
                }
            });
        }
        if (emailInput != null) {
            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (deleteView != null) {
                        // The clear button is visible only while the field holds text. For
                        // example, typing "a" shows it and deleting that character hides it again.
                        deleteView.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
        // The clear button starts hidden because the field is empty when the view is created.
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailInput != null) {
                    // Setting empty text fires afterTextChanged, which hides the clear button
                    // again.
                    emailInput.setText("");
                }
            }
        });
        View loginButton = child.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = emailInput.getText().toString();
                    // An empty or badly formed address shows a format tip and stops here, so no
                    // confirmation dialog or request follows.
                    if (TextUtils.isEmpty(email) || !PermissionChecker.isEmailValid(email)) {
                        showTip(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                        return;
                    }
                    showConfirmDialog(email);
                }
            });
        }
        return child;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Only the initial press of a touch toggles the keyboard, and moves or releases are
        // ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // If the layout had no email field, touches do nothing.
            if (emailInput == null) {
                return;
            }
            if (WindowUtils.isTouchOutsideView(regionView, event)) {
                WindowUtils.hideKeyboard(activity);
            } else {
                WindowUtils.showKeyboard(activity, emailInput);
            }
        }
    }
}
