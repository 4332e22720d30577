/*
 * Controller for the login screen, built as an ActivityHandler around a FragmentActivity. onCreate
 * reads LoginData from the intent, then startLogin either runs auto-login or shows the channel
 * list. The loginType field records which view is showing and decides how onError and onUserLogout
 * react. Every fragment reports user actions through the shared actionListener, which starts
 * channel logins through LoginHelper and sends results to the callback in loginData before
 * finishing. The static buildChannelList turns game config into button entries and folds the
 * extras behind a MORE entry.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.account.request.MigrateLoginRequest;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.channel.ChannelLoginFragment;
import com.netease.mpay.oversea.ui.channel.MoreChannelDialogFragment;
import com.netease.mpay.oversea.ui.channel.QuickLoginDialog;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class OverseaLoginActivity extends ActivityHandler {
    private static final LoginMode BIND_TYPE
            = LoginMode.LOGIN_BIND;

    /**
     * 0 also means the default or auto-login path; startLogin resets the value to 0 whenever it
     * runs auto-login.
     */
    private int loginType = 0;   // 1 常用渠道 ； 2 更多渠道 ； 3 快速登录 ;
    /**
     * Set only in onCreate, which returns early when this value or its callback is missing. Later
     * handlers therefore dereference it without checks.
     */
    protected TransmissionData.LoginData loginData;
    private ChannelLoginFragment channelFragment;
    /**
     * The fragment that onActivityResult2 forwards results to; each show method updates it.
     */
    private Fragment currentFragment ;
    /**
     * Last error seen by onError. onLoginResult writes it into a CancelResult, so a cancellation
     * carries the error that came before it.
     */
    private int errorCode = 10003;
    public OverseaLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Returns an empty list when context is null. A channel is skipped when it is disabled or
     * UNKNOWN, when it is WeChat or VK and that app is not installed, or when it is guest and
     * settings hide guest. Steam and PSN need a non-empty session label. INHERIT needs a non-empty
     * name from migrateLogin, which is called with the device id, or an empty string when there is
     * none. For these three channels the name is shown on the button.
     */
    public static ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> buildChannelList(Context context, String gameId, List<GameConfig2.LoginChannel> channels, boolean authorized, boolean isLandscapeOrientation) {
        ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> configs = new ArrayList<>();
        if (context == null) {
            return configs;
        }
        for(GameConfig2.LoginChannel channel : channels) {
            LoginType thisLogin = channel.channelType;
            if (!channel.enabled || LoginType.UNKNOWN == thisLogin) {
                continue;
            }
            if (LoginType.WECHAT == thisLogin && !SdkAvailability.isWechatInstalled(context)) {
                continue;
            }
            if (LoginType.VK == thisLogin && !SdkAvailability.isVkInstalled(context)) {
                continue;
            }
            if (LoginType.GUEST == thisLogin && SdkManager.getSettings().hiddenGuest) {
                continue;
            }
            if (thisLogin == LoginType.STEAM) {
                String userName = SdkManager.getSession().getSteamLabel();
                if (TextUtils.isEmpty(userName)) {
                    continue;
                }
                configs.add(new LoginButtonFactory(thisLogin, new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(context, LoginType.STEAM, true), userName)));
            } else if (thisLogin == LoginType.PSN) {
                String userName = SdkManager.getSession().getPsnLabel();
                if (TextUtils.isEmpty(userName)) {
                    continue;
                }
                configs.add(new LoginButtonFactory(thisLogin, new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(context, LoginType.PSN, true), userName)));
            } else if (thisLogin == LoginType.INHERIT) {
                AuthInfo authInfo = new AccountDatabase(context, gameId).getDevice().getDeviceInfo();
                String accessToken = SdkManager.getSession().getInheritLabel();
                String userName = MigrateLoginRequest.migrateLogin(context, gameId, authInfo != null ? authInfo.deviceId : "", accessToken);
                if (TextUtils.isEmpty(userName)) {
                    continue;
                }
                configs.add(new LoginButtonFactory(thisLogin, new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(context, LoginType.INHERIT, true), userName)));
            } else {
                configs.add(new LoginButtonFactory(thisLogin, new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(context, thisLogin, true))));
            }
        }
        // extra channels collapse behind a "more" entry
        boolean canFold = isLandscapeOrientation ? (configs.size() > 3) : (configs.size() > 2);
        // Folding needs authorization and more than 3 entries in landscape or more than 2 in
        // portrait. For example, 5 landscape entries without compact layout keep 2 plus a full
        // MORE button; with compact layout they keep 3 plus a MORE icon; in portrait they keep 2
        // plus an icon.
        boolean folded = canFold && authorized;

        boolean disableFold = SdkManager.getSession().isCompactLayout();

        int visibleCount = disableFold && isLandscapeOrientation ? 3 : 2;
        if (folded) {
            configs = new ArrayList<>(configs.subList(0, visibleCount));
        }
        if (folded) {
            LoginButtonFactory.ButtonLabel moreLabel = (isLandscapeOrientation && !disableFold) ?
                    new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(context, LoginType.MORE, true))
                    : new LoginButtonFactory.ButtonLabel(LoginButtonFactory.iconFor(context, LoginType.MORE, true));
            configs.add(new LoginButtonFactory(LoginType.MORE, moreLabel));
        }
        return configs;
    }

    /**
     * Shared by the channel list, the more-channels dialog and the quick-login dialog, so each of
     * them routes actions through the same handlers.
     */
    private LoginActionListener actionListener = new LoginActionListener() {
        @Override
        public void onCancel() {
            // Cancelling a dialog returns to the channel list and sets loginType back to 1.
            showChannelLogin();
        }

        @Override
        public void onLoginTypeSelected(LoginType type) {
            // QUICK_LOGIN and MORE only open dialogs. Every other type starts a real channel login
            // whose events are forwarded to the caller, and the screen is finished after success,
            // dialog close or logout.
            if (type == LoginType.QUICK_LOGIN) {
                showQuickLogin();
                return;
            }
            if (type == LoginType.MORE) {
                showMoreLogin();
                return;
            }
            LoginHelper.loginWithChannelCode(activity, type.getCode(), new MpayLoginCallback() {
                @Override
                public void onDialogFinish(User user) {
                    if (null != loginData && null != loginData.getCallback()) {
                        loginData.getCallback().onDialogFinish(user);
                    }
                    finishActivity();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    onError(errorCode, message);
                }

                @Override
                public void onLoginSuccess(User user) {
                    if (null != loginData && null != loginData.getCallback()) {
                        loginData.getCallback().onLoginSuccess(user);
                    }

                    finishActivity();
                }

                @Override
                public void onUserLogout() {
                    // On the default path, a logout relaunches through launchMode28 with the same
                    // LoginData instead of notifying the caller. The screen is finished in both
                    // branches.
                    if (loginType == 0 ) {
                        ActivityLauncher.launchMode28(activity,loginData);
                    }else {
                        if (null != loginData && null != loginData.getCallback()) {
                            loginData.getCallback().onUserLogout();
                        }
                    }

                    finishActivity();
                }
            });
        }

        @Override
        public void onQuickLogin(AccountResult accountResult) {

            // The new LoginData carries only the mode and the account uid, with no callback.
            ActivityLauncher.launchMode30(activity,new TransmissionData.LoginData(LoginMode.QUICK_LOGIN,accountResult.uid, null));
        }

        @Override
        public void onLoginResult(LoginResultHandler.LoginResult2 result) {
            // The cast succeeds only for a CancelResult. Any other result type throws, and the
            // exception is ignored, so only cancellations get the recorded errorCode.
            try {
                ((LoginResultHandler.CancelResult)result).error.code = errorCode;
            } catch (Exception e) {
                // ignore
            }

            helper.handleResult(result, loginData.getCallback());

        }

        @Override
        public void onAccountAction() {
            // A stored guest login first goes through GuestLoginHelper with a loading dialog.
            // Proceeding opens the restore screen, an error shows a dialog and stays here, and
            // cancel only dismisses the loading dialog. With no record, or a non-guest record, the
            // restore screen opens directly.
            LoginInfo info = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
            if (info != null && LoginType.GUEST == info.loginType) {
                LoadingDialog.getInstance().show(activity);
                GuestLoginHelper guestLoginHelper = new GuestLoginHelper();
                guestLoginHelper.start(activity, SdkManager.getInstance().getGameId(), loginData.loginType, info, new GuestLoginHelper.LoginFlowListener() {
                    @Override
                    public void onProceed() {
                        LoadingDialog.getInstance().dismiss();
                        restoreAccount();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LoadingDialog.getInstance().dismiss();

                        DialogHelper.AlertDialogs.fromConfig(activity, errorInfo, new DialogHelper.DialogCallback() {
                            @Override
                            public void onComplete() {

                            }
                        }).execute();
                    }

                    @Override
                    public void onCancel() {
                        LoadingDialog.getInstance().dismiss();
                    }
                });

                return;
            }
            restoreAccount();
        }
    };

    /**
     * On the default path (0), the failure reaches the caller only when a login exists; otherwise
     * the channel list is shown and the screen stays open. In the channel views (1–3), only 1008
     * is forwarded and ends the screen; other codes keep it open so the user can try another
     * channel. For example, 1003 while the list is showing returns without finishing.
     */
    private void onError(int errorCode, String message) {
        this.errorCode = errorCode;
        switch (loginType) {
            case 0:
                boolean alreadyLogin = LoginHelper.isLoggedIn(activity, SdkManager.getInstance().getGameId());
                if (alreadyLogin) {
                    if (null != loginData && null != loginData.getCallback()) {
                        loginData.getCallback().onFailure(errorCode, message);
                    }
                }else {
                    showLoginView();
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (this.errorCode == 1008) {
                    if (null != loginData && null != loginData.getCallback()) {
                        loginData.getCallback().onFailure(errorCode, message);
                    }
                }else {
                    return;
                }
                break;
            default:
                if (null != loginData && null != loginData.getCallback()) {
                    loginData.getCallback().onFailure(errorCode, message);
                 }
                break;
        }
        finishActivity();
    }

    /**
     * Only success is acted on: it is forwarded and the screen finishes. Failure, dialog close and
     * logout from the restore screen are ignored, so this screen stays as it was.
     */
    private void restoreAccount() {
        ActivityLauncher.launchRestoreAccount(activity, new TransmissionData.LoginData(LoginMode.RESTORE_ACCOUNT, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {

            }

            @Override
            public void onFailure(int errorCode, String message) {

            }

            @Override
            public void onLoginSuccess(User user) {
                if (null != loginData && null != loginData.getCallback()) {
                    loginData.getCallback().onLoginSuccess(user);
                }
                finishActivity();
            }

            @Override
            public void onUserLogout() {

            }
        }));
    }


    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null){
            currentFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = activity.getIntent();
        try {
            Bundle bundle = intent.getBundleExtra("data");
            loginData = bundle.getParcelable("data");
            loginType = intent.getIntExtra("login_type",0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (null == loginData || null == loginData.getCallback()) {
            helper.handleResult(new LoginResultHandler.CloseViewResult(), null);
            return;
        }
        startLogin();
    }


    /**
     * An existing login forces the default path even when a channel view was requested. autoLogin
     * then finishes this activity itself; otherwise the channel list is shown.
     */
    private void startLogin() {
        boolean alreadyLogin = LoginHelper.isLoggedIn(activity, SdkManager.getInstance().getGameId());
        boolean defaultLoginType = (loginType == 0) ;
        if ( alreadyLogin || defaultLoginType) {
            loginType = 0;
            LoginHelper.autoLogin(activity, SdkManager.getInstance().getGameId(),loginData.getCallback());
        }else {
            showLoginView();
        }
    }

    @Override
    public boolean onBackPressed() {
        helper.handleResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
        return true;
    }

    /**
     * The loading dialog is dismissed and the skinned layout set before the list fragment is
     * added, because the fragment needs the content container from that layout.
     */
    protected void showLoginView() {
        LoadingDialog.getInstance().dismiss();
        View loginView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__channel_login, null, false);
        activity.setContentView(loginView);
        showChannelLogin();
    }

    /**
     * The fragment is built once and reused. It is shown again if already added, or else added to
     * the skinned container. commitAllowingStateLoss lets this run even after the activity's state
     * has been saved.
     */
    private void showChannelLogin() {
        loginType = 1;
        FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
        if (channelFragment == null) {
            channelFragment = new ChannelLoginFragment.ChannelLoginFragmentBuilder().setCallback(actionListener).setGameId(SdkManager.getInstance().getGameId()).build();
        }
        if (channelFragment.isAdded()) {
            transaction.show(channelFragment);
        } else {
            transaction.add(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__channel_login_content), channelFragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = channelFragment;
    }

    /**
     * Hides the loading view and the channel list, and removes any earlier dialog with the same
     * tag so only one is open. Adding the transaction to the back stack means popping it reverses
     * the hide together with the dialog. show() commits the transaction.
     */
    private void showMoreLogin() {
        loginType = 2;
        View loadingView = activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__loading));
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
        FragmentManager manager = ((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (channelFragment != null) {
            transaction.hide(channelFragment);
        }

        Fragment fragment = manager.findFragmentByTag(MoreChannelDialogFragment.class.getSimpleName());
        if (fragment != null) {
            transaction.remove(fragment);
        }

        transaction.addToBackStack(null);
        MoreChannelDialogFragment moreChannelDialogFragment = new MoreChannelDialogFragment.MoreChannelDialogBuilder()
                .setCallback(actionListener)
                .build();
        moreChannelDialogFragment.show(transaction, MoreChannelDialogFragment.class.getSimpleName());
        currentFragment = moreChannelDialogFragment;
    }

    /**
     * Same pattern as showMoreLogin, but the quick-login dialog also receives the activity and
     * loginData.
     */
    private void showQuickLogin() {
        loginType = 3;
        View loadingView = activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__loading));
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
        FragmentManager manager = ((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (channelFragment != null) {
            transaction.hide(channelFragment);
        }

        Fragment fragment = manager.findFragmentByTag(QuickLoginDialog.class.getSimpleName());
        if (fragment != null) {
            transaction.remove(fragment);
        }

        transaction.addToBackStack(null);
        QuickLoginDialog quickLoginDialog = new QuickLoginDialog.Builder()
                .setActivity(activity)
                .setCallback(actionListener)
                .setLoginData(loginData)
                .build();
        quickLoginDialog.show(transaction, QuickLoginDialog.class.getSimpleName());
        currentFragment = quickLoginDialog;
    }


    /**
     * Actions that the login fragments and dialogs send back to this screen.
     */
    public interface LoginActionListener {
        void onCancel();
        void onLoginTypeSelected(LoginType type);
        void onLoginResult(LoginResultHandler.LoginResult2 result);
        void onAccountAction();
        void onQuickLogin(AccountResult accountResult);
    }
}
