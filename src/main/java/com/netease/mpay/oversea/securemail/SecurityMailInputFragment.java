/*
 * Shows a page where the user types a mail address, with hint and tips chosen by the entry's mode.
 * The page checks the address and starts a MailActionTask whose action depends on that same mode.
 * Before the task starts, loginData is rebuilt around the typed mail, so both the request and
 * SecurityMailItems.nextStep see the new address. On success the page moves to the next step.
 * Login and role errors and login success go to uiHelper with the original callback, and other
 * failures show a dialog. The uid and token come from the login info read when the view is built.
 */
package com.netease.mpay.oversea.securemail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.securemail.request.MailActionTask;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageEntry;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class SecurityMailInputFragment extends BasePage {
    /**
     * Null when there is no current login; the request then gets empty strings for uid and token.
     */
    private LoginInfo userInfo;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the page opens and pans rather than resizes when it does
        // show.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Read once per view creation, so a login change made later is not seen until the view is
        // rebuilt.
        userInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getCurrentLoginInfo();
        View root = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_input, container, false);
        ImageView back_view = (ImageView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_back));
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.selectEntryByKey("home");
            }
        });
        // An entry with an empty pageType gets no title-bar back button, so the page can only be
        // left through the flow itself.
        if(TextUtils.isEmpty(pageEntry.pageType)){
            back_view.setVisibility(View.GONE);
        }

        TextView title = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageConfig.text);

        TextView tips = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__tips));
        final EditText mail_input = (EditText) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__mail_input));
        // Shared by the first two cases, each appending its tips, a newline and the promise text
        // into one block.
        StringBuilder content_builder = new StringBuilder();
        // 101 and 112 ask for a mail to set, 121 asks for the mail to retrieve with
        switch (pageEntry.mode) {
            case SecurityMailItems.MODE_LINK_EMAIL: {
                mail_input.setHint(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__safe_mail_setting_hint));
                content_builder.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_tips));
                content_builder.append("\n");
                content_builder.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_promise));
                tips.setText(content_builder.toString());
                break;
            }
            case SecurityMailItems.MODE_MODIFY_INPUT_MAIL: {
                mail_input.setHint(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__safe_mail_new_hint));
                content_builder.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_tips));
                content_builder.append("\n");
                content_builder.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_promise));
                tips.setText(content_builder.toString());
                break;
            }
            case SecurityMailItems.MODE_RESTORE_ACCOUNT: {
                mail_input.setHint(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                // A restore type of zero picks the plain retrieving tips, and any other value
                // picks the variant with binding.
                if(SdkManager.getSession().getRestoreType() == 0){
                    tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_retrieving_tips));
                }else{
                    tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_retrieving_with_bind_tips));
                }
                break;
            }
            // Other modes keep the hint and tips from the layout.
            default: {
                break;
            }
        }

        final TextView delete = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__delete));
        // Starts hidden because the field starts empty; afterTextChanged shows or hides it from
        // then on.
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this control again.
                mail_input.setText("");
            }
        });

        Button positiveBtn = (Button) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = mail_input.getText().toString().trim();
                if (TextUtils.isEmpty(mail)) {
                    // An empty entry is answered with the field's own hint, which is the
                    // mode-specific prompt set above.
                    DialogHelper.AlertDialogs.toast(activity, mail_input.getHint().toString()).execute();
                } else {
                    if(isValidEmail(mail)){
                        // Keeps the login type and callback but puts the typed mail in as the
                        // account; the switch below reads it back as loginData.account.
                        loginData = new TransmissionData.LoginData(loginData.loginType, mail, loginData.getCallback());
                        // Each callback below dismisses this dialog, and so does the default
                        // branch, where no task is started.
                        LoadingDialog.getInstance().show(activity);
                        MailActionTask task = new MailActionTask(activity, SdkManager.getInstance().getGameId(), userInfo != null ? userInfo.uid : "", userInfo != null ? userInfo.token : "",new LoginCallback<ActionResult>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {
                            @Override
                            public void onSuccess(ActionResult s) {
                                LoadingDialog.getInstance().dismiss();
                                openNextPage();
                            }

                            @Override
                            public void onLoginError(ErrorInfo e) {
                                LoadingDialog.getInstance().dismiss();
                                if (activity != null && !activity.isFinishing()) {
                                    // A login error is reported as a logout result through the
                                    // original callback.
                                    uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, e), loginData.getCallback());
                                }
                            }

                            @Override
                            public void onFailure(int type, ErrorInfo info) {
                                LoadingDialog.getInstance().dismiss();
                                if (activity != null && !activity.isFinishing()) {
                                    // Closing the dialog does nothing more, so the user stays on
                                    // this page and can try again.
                                    DialogHelper.AlertDialogs.fromConfig(activity, info, new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onComplete() {
                                        }
                                    }).execute();
                                }
                            }

                            @Override
                            public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                                LoadingDialog.getInstance().dismiss();
                                if (activity != null && !activity.isFinishing()) {
                                    // The parameter shadows the userInfo field; only the returned
                                    // user is marked as a guest before success is reported.
                                    userInfo.currentLoginType = LoginType.GUEST;
                                    uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, deviceId, userInfo), loginData.getCallback());
                                }
                            }

                            @Override
                            public void onRoleError(ErrorInfo e) {
                                LoadingDialog.getInstance().dismiss();
                                if (activity != null && !activity.isFinishing()) {
                                    uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, e), loginData.getCallback());
                                }
                            }
                        });
                        // The mode picks the request: link uses useSendCode, modify-input uses
                        // useVerifyCode and restore uses useModifyMail, each with the typed mail,
                        // while MODE_MODIFY_EMAIL uses useDirectResult without it.
                        switch (pageEntry.mode) {
                            case SecurityMailItems.MODE_LINK_EMAIL: {
                                task.useSendCode(loginData.account).start();
                                break;
                            }
                            case SecurityMailItems.MODE_MODIFY_INPUT_MAIL: {
                                task.useVerifyCode(loginData.account).start();
                                break;
                            }
                            case SecurityMailItems.MODE_RESTORE_ACCOUNT: {
                                task.useModifyMail(loginData.account).start();
                                break;
                            }
                            case SecurityMailItems.MODE_MODIFY_EMAIL: {
                                task.useDirectResult().start();
                                break;
                            }
                            default: {
                                LoadingDialog.getInstance().dismiss();
                            }
                        }
                    }else{
                        // The address was not empty but did not pass isValidEmail, so a
                        // format-error toast is shown and no request starts.
                        DialogHelper.AlertDialogs.toast(activity, activity.getString(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__safe_mail_format_error))).execute();
                    }
                }
            }
        });

        mail_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as empty, which hides the delete control.
                String str = s != null ? s.toString() : "";
                if (!TextUtils.isEmpty(str)) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
        });
        return root;
    }

    public static boolean isValidEmail(String mail){
        if(TextUtils.isEmpty(mail)){
            return false;
        }
        try{
            return mail.matches("(^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$)");
        }catch (Exception e){
            // a failing pattern check does not block the input
            return true;
        }
    }

    private void openNextPage(){
        // Built from the current entry and loginData, which by now holds the typed mail, so the
        // next page can act on that address.
        PageEntry nextPage = SecurityMailItems.nextStep(pageEntry, loginData);
        nextPage.hidden = true;
        pageManager.selectEntry(nextPage);
    }
}
