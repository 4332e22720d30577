/*
 * Shows a confirmation page for starting a new game, and on confirm relaunches login as a guest
 * with LoginMode.START_NEW_GAME. createView reads the stored login for this game id into
 * loginInfo, and onHide reads it again, so the click handler decides from the latest record. A
 * click either toasts the configured unablePrompt when guests are hidden, passes the launch to
 * showConfirmDialog when a non-guest account is stored, or runs it directly. onActivityResult then
 * handles request codes 27 and 33, sending some success statuses to another page and otherwise
 * handing the intent to uiHelper with the caller's callback.
 */
package com.netease.mpay.oversea.account.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowUtils;

public class NewGuestFragment extends BasePage {

    /**
     * Last stored login. If it is null, or both its uid and token are empty, the guest login
     * starts without any prompt.
     */
    private LoginInfo loginInfo;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__new_guest, container, false);

        TextView title = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_title));
        // The title comes from the page manager's current entry, not from a fixed string.
        title.setText(pageManager.getCurrentEntry().text);

        AccountDatabase db = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
        // This is read once when the view is built; onHide refreshes it.
        loginInfo = db.getLogin().getLoginInfo();

        TextView resetTips = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__new_guest_tips));
        resetTips.setText(activity.getString(R.string.netease_mpay_oversea__start_new_game_tips));

        Button confirm = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        confirm.setText(activity.getString(R.string.netease_mpay_oversea__confirm_continue));
        confirm.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {

                // When settings hide the guest option, confirm only shows unablePrompt, and does
                // nothing at all if that prompt is empty.
                if (SdkManager.getSettings().hiddenGuest) {
                    if (!TextUtils.isEmpty(pageConfig.unablePrompt)) {
                        DialogHelper.AlertDialogs.toast(activity, pageConfig.unablePrompt).execute();
                    }

                } else {
                    // The launch is wrapped in a Runnable so the same action can run immediately,
                    // after showConfirmDialog, or through runDirectly.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            //开始新游戏，强制游客登录
                            ActivityLauncher.launchLoginWithType(activity, LoginType.GUEST.getCode(), new TransmissionData.LoginData(LoginMode.START_NEW_GAME, null));
                        }
                    };

                    // An account counts as present when either uid or token is non-empty.
                    if (loginInfo != null && (!TextUtils.isEmpty(loginInfo.uid) || !TextUtils.isEmpty(loginInfo.token))) {

                        // Only accounts of a known non-guest type go through showConfirmDialog. A
                        // GUEST or UNKNOWN login type goes to runDirectly with START_NEW_GAME.
                        if (LoginType.GUEST != loginInfo.loginType && LoginType.UNKNOWN != loginInfo.loginType) {
                            showConfirmDialog(runnable, loginInfo);
                        } else {
                            runDirectly(runnable, LoginMode.START_NEW_GAME);
                        }
                    } else {
                        runnable.run();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onHide() {

        AccountDatabase db = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
        // Re-reads the stored login each time the page is hidden, so the next confirm click uses
        // the record as it stood then rather than at view creation.
        loginInfo = db.getLogin().getLoginInfo();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 27 and 33 are handled; any other code returns at the final else
        // without touching the result.
        if (requestCode == 27) {

            LoginResultHandler.LoginResult2 result = uiHelper.getResult(data);
            if (result instanceof LoginResultHandler.LoginSuccessResult) {
                int minorStatus = ((LoginResultHandler.LoginSuccessResult) result).resultCode;
                // Example: a success whose resultCode is 102 falls through to handleResultIntent.
                // Any other value, such as 103, opens the page PageFactory.pageName maps it to and
                // returns.
                if (minorStatus != 102) {
                    ActivityLauncher.launchNavContent(activity, PageFactory.pageName(minorStatus), new TransmissionData.LoginData(result.loginType, null));
                    return;
                }
            }

        } else if (requestCode == 33) {

            LoginResultHandler.LoginResult2 result = uiHelper.getResult(data);
            // For code 33, a LOGOUT result is acted on only when its error code is 101. In that
            // case the stored login is cleared and the intent still goes to handleResultIntent;
            // any other code returns early.
            if (result != null && LoginResultHandler.ResultType.LOGOUT == result.type) {

                LoginResultHandler.LogoutResult logoutResult = (LoginResultHandler.LogoutResult) result;

                if (logoutResult.error.code != 101) {
                    return;
                }
                AccountDatabase db = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
                db.getLogin().logout();

            } else {
                // A null or non-success result stops here, so only success results reach the
                // status check below.
                if (result == null || !(result instanceof LoginResultHandler.LoginSuccessResult)) {

                    return;
                }

                int minorStatus = ((LoginResultHandler.LoginSuccessResult) result).resultCode;
                if (minorStatus != 102) {
                    ActivityLauncher.launchNavContent(activity, PageFactory.pageName(minorStatus), new TransmissionData.LoginData(result.loginType, null));
                    return;
                }
            }
        } else {
            return;
        }

        // Reached for code 27 when the result is not a success or has status 102. Reached for code
        // 33 after a 101 logout, or after a success with status 102.
        uiHelper.handleResultIntent(data, loginData.getCallback());
    }
}
