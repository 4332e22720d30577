/*
 * Runs the page where the user types the six-digit code mailed to their security email, in the
 * mode given by pageEntry.mode. createView loads the current login from AccountDatabase, picks the
 * tip text for the mode and wires the buttons. The retry button sends a code through
 * MailActionTask and starts a 60-second countdown. The confirm button sends the code to
 * MailVerifyTask in restore mode, which ends in a token login through LoginTask, or otherwise to
 * MailBindTask, which moves on to the next step. pageEntry.hidden is set when a send succeeds and
 * cleared when the countdown ends or is stopped; a rebuilt view restarts the countdown while it is
 * set.
 */
package com.netease.mpay.oversea.securemail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.AuthParams;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.auth.task.LoginTask;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.securityemail.RestoreEmailResult;
import com.netease.mpay.oversea.securityemail.VerifyEmailResult;
import com.netease.mpay.oversea.securemail.request.MailActionTask;
import com.netease.mpay.oversea.securemail.request.MailBindTask;
import com.netease.mpay.oversea.securemail.request.MailVerifyTask;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.callback.PageCallback;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

/**
 * Relies on BasePage for activity, pageEntry, loginData, pageConfig, pageManager and uiHelper,
 * which every handler here reads.
 */
public class SecurityMailCodeInputFragment extends BasePage {
    /**
     * Only feeds the tip and current-mail text in createView: loginData.account in the code modes,
     * or the stored security email in MODE_MODIFY_EMAIL.
     */
    private String email;
    /**
     * Holds the timer from the last startCountdown call, so stopCountdown can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept as a field because the countdown callbacks change its text, colour and enabled state
     * after createView returns.
     */
    private TextView retryButton;
    /**
     * Current login, or possibly null; its uid and token sign the mail requests and it is reloaded
     * after a successful bind.
     */
    private LoginInfo account;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database is scoped to the game id from SdkManager, the same id passed to every task
        // below.
        final AccountDatabase accountDb = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
        // Read on each view build, so a page rebuilt after a bind sees the updated security email.
        account = accountDb.getLogin().getCurrentLoginInfo();
        View root = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_code_input,
                container, false);
        ((ImageView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_back))).setOnClickListener(
                new WindowUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View view) {
                        // Going back refreshes the current page and stops the countdown, which
                        // also clears pageEntry.hidden so the countdown does not resume on the
                        // next build.
                        pageManager.refreshCurrent();
                        stopCountdown();
                    }
                }
        );
        ((TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_title))).setText(pageConfig.text);
        final TextView tips = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__tips));
        TextView safeMail = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__safe_mail));
        // Only the three code modes and MODE_MODIFY_EMAIL set email and the texts; any other mode
        // keeps the layout defaults.
        switch (pageEntry.mode) {
            case SecurityMailItems.MODE_VERIFY_CODE:
            case SecurityMailItems.MODE_MODIFY_VERIFY_CODE:
            case SecurityMailItems.MODE_RESTORE_VERIFY_CODE:
                email = loginData.account;
                int emailColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_security_email_highlight);
                String tipsText = activity.getString(R.string.netease_mpay_oversea__safe_mail_send_code_tips, email);
                SpannableString tipsSpan = new SpannableString(tipsText);
                ForegroundColorSpan color = new ForegroundColorSpan(emailColor);
                int start = tipsText.indexOf(loginData.account);
                tipsSpan.setSpan(color, start, start + loginData.account.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                Logger.log("tips:" + tipsText);
                tips.setText(tipsSpan);
                // In the code modes the address already shows inside the tip, so the separate
                // current-mail line is hidden.
                safeMail.setVisibility(View.GONE);
                break;
            case SecurityMailItems.MODE_MODIFY_EMAIL:
                String tipsString = activity.getString(R.string.netease_mpay_oversea__safe_mail_edit_tips);
                // Here the address comes from the stored login, not from loginData, and is shown
                // on its own line.
                email = account.securityEmail;
                tips.setText(tipsString);
                safeMail.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_current, email));
                safeMail.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        final EditText codeInput = (EditText) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__code_input));
        // Opens a numeric keyboard; the length is still checked when the user confirms.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        final TextView deleteButton = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__delete));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field holds text.
                deleteButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        retryButton = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__code_retry));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts at once, without waiting for the send to succeed, so retry
                // stays disabled for 60 seconds even if the request fails.
                sendSecurityCode();
                startCountdown();
            }
        });
        // Hidden at first because the field starts empty; the watcher changes it afterward.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        Button positiveBtn = (Button) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are trimmed first, so " 123456 " counts as a six-character code.
                String code = codeInput.getText().toString().trim();
                // An empty field shows the input hint as a toast; lengths other than exactly 6,
                // such as "12345", show the format error; nothing is sent in either case.
                if (TextUtils.isEmpty(code)) {
                    DialogHelper.AlertDialogs.toast(activity, codeInput.getHint().toString()).execute();
                } else if (code.length() == 6) {
                    // Restore mode verifies through MailVerifyTask; every other mode goes through
                    // MailBindTask, which chooses its request by mode.
                    if (pageEntry.mode == SecurityMailItems.MODE_RESTORE_VERIFY_CODE) {
                        submitVerifyCode(code);
                    } else {
                        submitEmailCode(code);
                    }
                } else {
                    DialogHelper.AlertDialogs.toast(activity, activity.getString(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__safe_code_format_error))).execute();
                }
            }
        });
        // A set flag means a code was sent and its countdown was running when the page was
        // rebuilt, so retry is locked again with a full 60 seconds.
        if (pageEntry.hidden) {
            startCountdown();
        }
        return root;
    }

    /**
     * Checks the code against loginData.account for account restore; on success the server's
     * message is shown and confirming it logs in with the returned credentials.
     */
    private void submitVerifyCode(String code) {
        // The callback type decides how each server outcome is routed; the handlers below map
        // login and role errors to logout and plain failures to a dialog.
        final MailVerifyTask task = new MailVerifyTask(activity, SdkManager.getInstance().getGameId(), code, loginData.account, new LoginCallback<RestoreEmailResult>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {
            @Override
            public void onLoginError(ErrorInfo error) {
                // The loading dialog is dismissed before the activity check so it never outlives a
                // closed screen.
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, error), loginData.getCallback());
            }

            @Override
            public void onSuccess(final RestoreEmailResult result) {
                // The restored userId and sdkToken are used only after the user confirms the
                // dialog.
                DialogHelper.AlertDialogs.simpleDialog(activity, result.message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginWithToken(result.userId, result.sdkToken);
                    }
                }).execute();

            }

            @Override
            public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) return;
                // The login type is set to GUEST before the result goes to the caller's callback.
                userInfo.currentLoginType = LoginType.GUEST;
                uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, deviceId, userInfo), loginData.getCallback());

            }

            @Override
            public void onFailure(int responseCode, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) return;
                // The empty completion keeps the user on this page to fix the code and try again.
                DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onComplete() {

                    }
                }).execute();
            }

            @Override
            public void onRoleError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, error), loginData.getCallback());
            }
        });
        task.start();
    }

    /**
     * Disables retry and counts down 60 seconds in one-second ticks, showing the remaining seconds
     * on the retry button.
     */
    private void startCountdown() {
        if (retryButton != null) {
            retryButton.setEnabled(false);
        }
        // 60 * 1000 ms total with a 1000 ms interval gives one tick per second.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 42,999 ms left shows as "42s".
                String time = millisUntilFinished / 1000 + "s";
                if (retryButton != null) {
                    retryButton.setTextColor(SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_countdown));
                    retryButton.setText(time);
                }

            }

            @Override
            public void onFinish() {
                if (retryButton != null) {
                    // Clearing the flag here means a later rebuild will not restart the countdown.
                    pageEntry.hidden = false;
                    retryButton.setEnabled(true);
                    retryButton.setTextColor(SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_send));
                    retryButton.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_code_retry));
                }
            }
        }.start();
    }


    /**
     * Shows the loading dialog, builds a MailActionTask signed with the current uid and token
     * (empty strings with no login), then lets the page mode choose the request variant.
     */
    private void sendSecurityCode() {
        LoadingDialog.getInstance().show(activity);
        // All handlers dismiss the loading dialog first; login and role errors end in a logout
        // result for the caller.
        MailActionTask task = new MailActionTask(activity, SdkManager.getInstance().getGameId(), account != null ? account.uid : "", account != null ? account.token : "", new LoginCallback<ActionResult>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {
            @Override
            public void onLoginError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, error), loginData.getCallback());
            }

            @Override
            public void onSuccess(ActionResult actionResult) {
                LoadingDialog.getInstance().dismiss();
                // Records that a code went out, so a rebuilt page locks retry again.
                pageEntry.hidden = true;

            }

            @Override
            public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                userInfo.currentLoginType = LoginType.GUEST;
                // Unlike the other handlers, this success is reported with
                // LoginMode.SWITCH_ACCOUNT instead of loginData.loginType.
                uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, deviceId, userInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(int responseCode, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                // A failed send shows only the server message as a toast; the countdown started by
                // the retry click keeps running.
                DialogHelper.AlertDialogs.toast(activity, error.message).execute();
            }

            @Override
            public void onRoleError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, error), loginData.getCallback());
            }
        });
        // Stays null when the mode has no send request, and then nothing is started.
        MailActionTask modeTask = null;
        switch (pageEntry.mode) {
            case SecurityMailItems.MODE_LINK_EMAIL:
            case SecurityMailItems.MODE_VERIFIED:
            case SecurityMailItems.MODE_MODIFY_INPUT_MAIL:
            case SecurityMailItems.MODE_MODIFIED:
            case SecurityMailItems.MODE_RESTORE_ACCOUNT:
                // These modes send no code, so the loading dialog shown above is dismissed at
                // once.
                LoadingDialog.getInstance().dismiss();
                break;
            case SecurityMailItems.MODE_VERIFY_CODE:
                // Each code mode maps to its own request variant on the same task; the three
                // variants that take an address use loginData.account.
                modeTask = task.useSendCode(loginData.account);
                break;
            case SecurityMailItems.MODE_MODIFY_EMAIL:
                modeTask = task.useDirectResult();
                break;
            case SecurityMailItems.MODE_MODIFY_VERIFY_CODE:
                modeTask = task.useVerifyCode(loginData.account);
                break;
            case SecurityMailItems.MODE_RESTORE_VERIFY_CODE:
                modeTask = task.useModifyMail(loginData.account);
                break;
            default:
                break;
        }

        // Only a mode that chose a variant makes a network call.
        if (modeTask != null) modeTask.start();
    }

    /**
     * Asks SecurityMailItems for the entry that follows this one, opens it and stops the countdown
     * so the flag does not carry over.
     */
    private void navigateNext() {
        com.netease.mpay.oversea.ui.page.PageEntry nextNode = SecurityMailItems.nextStep(pageEntry, loginData);
        pageManager.selectEntry(nextNode);
        stopCountdown();
    }

    /**
     * Does nothing if no countdown was ever started, leaving pageEntry.hidden as it was.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the flag keeps a later rebuild from restarting a cancelled countdown.
            pageEntry.hidden = false;
        }
    }

    /**
     * Submits the typed code for binding or changing the email; the mode decides which request is
     * sent, and success reloads the login and moves to the next step.
     */
    private void submitEmailCode(String code) {
        LoadingDialog.getInstance().show(activity);
        final MailBindTask task = new MailBindTask(activity, SdkManager.getInstance().getGameId(), account != null ? account.uid : "", account != null ? account.token : "", new LoginCallback<VerifyEmailResult>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {
            @Override
            public void onLoginError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, error), loginData.getCallback());
            }

            @Override
            public void onSuccess(VerifyEmailResult verifyEmailResult) {
                LoadingDialog.getInstance().dismiss();
                //验证完成后重取账号数据，更新邮箱地址
                AccountDatabase accountDb = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
                // The login is reloaded before navigating so the next step sees the new security
                // email.
                account = accountDb.getLogin().getCurrentLoginInfo();
                navigateNext();

            }

            @Override
            public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                userInfo.currentLoginType = LoginType.GUEST;
                uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, deviceId, userInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(int responseCode, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onComplete() {

                    }
                }).execute();
            }

            @Override
            public void onRoleError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, error), loginData.getCallback());
            }
        });
        // Only the three modes below build a request; in any other mode nothing is sent.
        MailBindTask modeTask = null;
        switch (pageEntry.mode) {
            case SecurityMailItems.MODE_VERIFY_CODE:
                modeTask = task.useBindCode(loginData.account, code);
                break;
            case SecurityMailItems.MODE_MODIFY_EMAIL:
                // In this mode the typed six digits are passed to useLoginPassword, not to a
                // mail-code variant.
                modeTask = task.useLoginPassword(code);
                break;
            case SecurityMailItems.MODE_MODIFY_VERIFY_CODE:
                modeTask = task.useVerifyCode(loginData.account, code);
                break;
            default:
                break;
        }

        // With no request chosen, the loading dialog shown at the start is dismissed here.
        if (modeTask != null) modeTask.start();
        else LoadingDialog.getInstance().dismiss();

    }

    /**
     * Logs in with the user id and token returned by the restore call, adding the visible channel
     * list as JSON, and reports the outcome through the page callback.
     */
    protected void loginWithToken(String userId, String token) {
        // These three parameters are passed to AuthParams.create with LoginType.TOKEN and
        // LoginMode.LOGIN.
        final ArrayList<RequestParam> embedList = new ArrayList<>();
        embedList.add(new StringParam("user_id", userId));
        embedList.add(new StringParam("token", token));
        embedList.add(new StringParam("support_account_types", SdkManager.getSession().getVisibleChannelsJson(activity)));
        // The current login's uid, or null when there is none, goes into the auth parameters along
        // with the token data.
        LoginTask task = new LoginTask(activity, SdkManager.getInstance().getGameId(), AuthParams.create(LoginType.TOKEN, null, null, account != null ? account.uid : null, true, LoginMode.LOGIN, embedList), false, new PageCallback() {
            @Override
            public void onCodeResult(int responseCode, ErrorInfo errorInfo) {
                // A coded result shows the configured error dialog but only while the activity is
                // still open.
                LoadingDialog.getInstance().dismiss();
                if (activity != null && !activity.isFinishing()) {
                    DialogHelper.AlertDialogs.fromConfig(activity, errorInfo, new DialogHelper.DialogCallback() {
                        @Override
                        public void onComplete() {

                        }
                    }).execute();
                }
            }

            @Override
            public void onStateChanged(String deviceId, UserInfo userInfo, boolean newUser) {
                LoadingDialog.getInstance().dismiss();
                // A state change is reported as a LOGIN success with the new user info; there is
                // no activity check here.
                uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(LoginMode.LOGIN, deviceId, userInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LoadingDialog.getInstance().dismiss();
                if (activity != null && !activity.isFinishing()) {
                    // A failure ends the flow as a logout with the error attached.
                    uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, errorInfo), loginData.getCallback());
                }
            }

            @Override
            public void onSuccess(ErrorInfo errorInfo) {
                LoadingDialog.getInstance().dismiss();
                if (activity != null && !activity.isFinishing()) {
                    // This callback also reports a logout carrying its error info, just like
                    // onFailure.
                    uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, errorInfo), loginData.getCallback());
                }
            }
        });
        task.start();
    }
}
