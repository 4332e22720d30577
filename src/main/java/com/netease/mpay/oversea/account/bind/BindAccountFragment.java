/*
 * Shows the login channels an account has already linked and the ones it can still link, and lets
 * the user link or unlink each one. createView loads the stored account and calls bindAccount,
 * whose AccountTask fetches the account's bindings; on success these are cached in the session
 * under the uid, and initLists splits the eligible channels into two RecyclerViews. Linking starts
 * a login flow for the chosen channel; its result returns through onActivityResult, which calls
 * bindAccount again. Unlinking runs UnbindTask, edits the cached entry and calls refreshLists to
 * rebuild both lists in place, while results that end the flow go to the caller's callback through
 * uiHelper.
 */
package com.netease.mpay.oversea.account.bind;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.l.api.UnbindResult;
import com.netease.mpay.oversea.l.task.UnbindTask;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.auth.model.LoginResult2;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.AccountTask;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.ui.LoginButtonFactory.ButtonState;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.adapter.BindAdapter;
import com.netease.mpay.oversea.ui.adapter.GridSpacingDecoration;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

/**
 * Page for linking and unlinking login channels on the current or quick-login account; the host
 * activity, loginData, uiHelper and pageManager it uses come from BasePage.
 */
public class BindAccountFragment extends BasePage {

    /**
     * Mode attached to the logout and cancel results this page reports, kept separate from
     * loginData.loginType, which decides how the account is loaded.
     */
    private final static LoginMode bindUserType = LoginMode.BIND_USER;

    /**
     * Null until initLists first looks the view up; once it is set, later initLists calls refresh
     * the lists instead of building them again.
     */
    private RecyclerView unbindList;
    private RecyclerView boundList;

    private View bindLine;
    private BindAdapter unbindAdapter;
    private BindAdapter boundAdapter;

    /**
     * Backing lists given to the adapters when they are created; refreshLists clears and refills
     * these same objects rather than assigning new ones.
     */
    private ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonState>> unboundItems;
    private ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonState>> boundItems;

    private View rootView;
    /**
     * Account being managed, set by loadAccount or onFocusChanged; it may be null when nothing is
     * stored, yet bindAccount and confirmUnbind read it without a null check.
     */
    private LoginInfo account;

    private void launchAccountContent(final com.netease.mpay.oversea.login.model.LoginType type) {
        // This line still reads the field loginData, because the local variable of the same name
        // is only declared on the next line.
        boolean isQuickLogin = LoginMode.isQuickLogin(loginData.loginType);
        // In quick-login mode the stored mode and account are passed on, so the login flow acts on
        // that account; in any other mode it runs as BIND_USER with no account.
        TransmissionData.LoginData loginData = new TransmissionData.LoginData(isQuickLogin ? this.loginData.loginType : LoginMode.BIND_USER,
                isQuickLogin ? this.loginData.account : null, null);
        // The result of this launch comes back through onActivityResult.
        ActivityLauncher.launchLoginWithType(activity, type.getCode(), loginData);
    }

    /**
     * Counterpart of hideContentView, called by initLists so the content stays hidden until the
     * bindings have loaded.
     */
    private void showContentView(View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__content)).setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation before unlinking a channel; pressing cancel does nothing.
     */
    private void confirmUnbind(final com.netease.mpay.oversea.login.model.LoginType loginType) {
        DialogHelper.AlertDialogs.dialog(activity, activity.getString(R.string.netease_mpay_oversea__unbind_warning), activity
                .getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the uid and token of the field account; the buttons that lead here
                        // only exist after bindAccount succeeded, and bindAccount itself reads
                        // that field.
                        new UnbindTask(activity, SdkManager.getInstance().getGameId(), account.uid, account.token, loginType,
                                new LoginCallback<UnbindResult>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {

                                    @Override
                                    public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                                        // When the task reports a login, the user is passed on as
                                        // GUEST under SWITCH_ACCOUNT mode, the same handling
                                        // bindAccount uses.
                                        userInfo.currentLoginType = com.netease.mpay.oversea.login.model.LoginType.GUEST;
                                        uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(LoginMode.SWITCH_ACCOUNT,
                                                deviceId, userInfo), loginData.getCallback());
                                    }

                                    @Override
                                    public void onLoginError(ErrorInfo error) {
                                        uiHelper.handleResult(new LoginResultHandler.LogoutResult(bindUserType, error), loginData.getCallback());
                                    }

                                    @Override
                                    public void onSuccess(UnbindResult results) {

                                        DialogHelper.AlertDialogs
                                                .toast(activity, activity.getString(R.string.netease_mpay_oversea__unbind_success)).execute();
                                        // Sets the session's suspended flag; the failure path of
                                        // bindAccount later reports this flag in its
                                        // CloseViewResult.
                                        SdkManager.getSession().setSuspended(true);
                                        account.loginTypes = results.getAccountTypes();

                                        // The cached entry is edited and stored again before
                                        // refreshLists reads it, so the lists are rebuilt from
                                        // local data without another AccountTask. The unlinked
                                        // type is dropped from both collections of that entry.
                                        LoginResult2 loginResults = SdkManager.getSession().getEntry(account.uid);
                                        loginResults.entries.remove(loginType);
                                        loginResults.loginTypes.remove(loginType);
                                        SdkManager.getSession().putEntry(account.uid, loginResults);

                                        refreshLists();
                                    }

                                    @Override
                                    public void onFailure(int code, ErrorInfo error) {
                                        // A failure only shows the error dialog; the page stays
                                        // open and the lists stay unchanged.
                                        DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {

                                            @Override
                                            public void onComplete() {
                                            }
                                        }).execute();
                                    }

                                    @Override
                                    public void onRoleError(ErrorInfo error) {
                                        uiHelper.handleResult(new LoginResultHandler.LogoutResult(bindUserType, error), loginData
                                                .getCallback());
                                    }
                                }).start();
                    }
                }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).execute();
    }

    /**
     * Builds both lists on the first call and only refreshes them after that; it reads the session
     * entry for account.uid, which bindAccount stores just before calling here.
     */
    private void initLists() {
        showContentView(rootView);

        if (unbindList == null) {
            LoginResult2 results = SdkManager.getSession().getEntry(account.uid);
            unboundItems = new ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonState>>();
            boundItems = new ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonState>>();

            for (GameConfig2.LoginChannel channel : SdkManager.getSession().getChannelItems()) {
                com.netease.mpay.oversea.login.model.LoginType type = channel.channelType;
                // Skips disabled channels, GUEST, INHERIT and UNKNOWN, and also WECHAT or VK when
                // that app is not installed; refreshLists repeats this filter, so the two must
                // stay in step.
                if (!channel.enabled
                        || com.netease.mpay.oversea.login.model.LoginType.GUEST == type
                        || com.netease.mpay.oversea.login.model.LoginType.INHERIT == type
                        || com.netease.mpay.oversea.login.model.LoginType.UNKNOWN == type
                        || (com.netease.mpay.oversea.login.model.LoginType.WECHAT == type && !SdkAvailability.isWechatInstalled(activity))
                        || (com.netease.mpay.oversea.login.model.LoginType.VK == type && !SdkAvailability.isVkInstalled(activity))) {
                    continue;
                }

                // A channel counts as bound when the session entry has an entry for its type; the
                // token stored for that type becomes the account text on the button.
                boolean bound = results.hasEntry(type);
                String loginAccount = results.getToken(type);

                // Bound rows get the image from iconFor and unbound rows the one from buttonFor;
                // both carry the session's unbind-enabled flag.
                if (bound) {
                    ButtonState buttonState = new ButtonState(LoginButtonFactory.iconFor(activity, type, false), loginAccount,
                            bound, SdkManager.getSession().isUnbindEnabled());
                    boundItems.add(new LoginButtonFactory<ButtonState>(type, buttonState));
                } else {
                    ButtonState buttonState = new ButtonState(LoginButtonFactory.buttonFor(activity, type, false), loginAccount, bound,
                            SdkManager.getSession().isUnbindEnabled());
                    unboundItems.add(new LoginButtonFactory<ButtonState>(type, buttonState));
                }
                // The divider above the bound list is hidden while no bound item has been added.
                bindLine.setVisibility(boundItems.isEmpty() ? View.GONE : View.VISIBLE);
            }

            // Both list views are looked up in the activity, not in rootView.
            unbindList = (RecyclerView) activity.findViewById(SkinManager.getInstance().toSkinId(
                    R.id.netease_mpay_oversea__unbind_list));
            boundList = (RecyclerView) activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__bound_list));

            // If either list view cannot be found, the page ends with a cancel result and no
            // adapters are created.
            if (unbindList == null || boundList == null) {
                uiHelper.handleResult(new LoginResultHandler.CancelResult(bindUserType), loginData.getCallback());
                return;
            }

            // Column count comes from a boolean resource: true in landscape gives 2 columns for
            // both lists, otherwise 1.
            int columnCount = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape) ? 2 : 1;
            GridLayoutManager unboundManager = new GridLayoutManager(activity, columnCount);
            GridLayoutManager boundManager = new GridLayoutManager(activity, columnCount);

            unbindList.setLayoutManager(unboundManager);
            boundList.setLayoutManager(boundManager);
            // The same pixel gap is passed for both spacing arguments of each decoration.
            int decoration = activity.getResources().getDimensionPixelSize(
                    SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__padding_4));
            unbindList.addItemDecoration(new GridSpacingDecoration(columnCount, decoration, decoration));

            boundList.addItemDecoration(new GridSpacingDecoration(columnCount, decoration, decoration));

            // Both adapters run the same bind and unbind actions; they differ only in item layout
            // and backing list.
            unbindAdapter = new BindAdapter(activity, R.layout.netease_mpay_oversea__unbind_item, unboundItems,
                    new BindAdapter.BindListener() {

                        @Override
                        public void onBind(LoginButtonFactory<ButtonState> button) {
                            launchAccountContent(button.loginType);
                        }

                        @Override
                        public void onUnbind(LoginButtonFactory<ButtonState> button) {
                            confirmUnbind(button.loginType);
                        }
                    });

            boundAdapter = new BindAdapter(activity, R.layout.netease_mpay_oversea__boud_item, boundItems,
                    new BindAdapter.BindListener() {

                        @Override
                        public void onBind(LoginButtonFactory<ButtonState> button) {
                            launchAccountContent(button.loginType);
                        }

                        @Override
                        public void onUnbind(LoginButtonFactory<ButtonState> button) {
                            confirmUnbind(button.loginType);
                        }
                    });

            boundList.setAdapter(boundAdapter);
            unbindList.setAdapter(unbindAdapter);
        } else if (unbindAdapter != null) {
            refreshLists();
        }
    }

    /**
     * Rebuilds both lists from the session entry using the same filter as initLists, then notifies
     * both adapters; it needs the first branch of initLists to have completed, since it uses the
     * lists, bindLine and the adapters without null checks.
     */
    private void refreshLists() {

        LoginResult2 results = SdkManager.getSession().getEntry(account.uid);

        unboundItems.clear();
        boundItems.clear();

        for (GameConfig2.LoginChannel channel : SdkManager.getSession().getChannelItems()) {
            com.netease.mpay.oversea.login.model.LoginType type = channel.channelType;
            if (!channel.enabled
                    || com.netease.mpay.oversea.login.model.LoginType.GUEST == type
                    || com.netease.mpay.oversea.login.model.LoginType.INHERIT == type
                    || com.netease.mpay.oversea.login.model.LoginType.UNKNOWN == type
                    || (com.netease.mpay.oversea.login.model.LoginType.WECHAT == type && !SdkAvailability.isWechatInstalled(activity))
                    || (com.netease.mpay.oversea.login.model.LoginType.VK == type && !SdkAvailability.isVkInstalled(activity))) {
                continue;
            }

            boolean bound = results.hasEntry(type);
            String loginAccount = results.getToken(type);

            if (bound) {
                ButtonState buttonState = new ButtonState(LoginButtonFactory.iconFor(activity, type, false), loginAccount, bound,
                        SdkManager.getSession().isUnbindEnabled());
                boundItems.add(new LoginButtonFactory<ButtonState>(type, buttonState));
            } else {
                ButtonState buttonState = new ButtonState(LoginButtonFactory.buttonFor(activity, type, false), loginAccount, bound,
                        SdkManager.getSession().isUnbindEnabled());
                unboundItems.add(new LoginButtonFactory<ButtonState>(type, buttonState));
            }
        }
        // Set after the loop, so the divider matches the final number of bound items.
        bindLine.setVisibility(boundItems.isEmpty() ? View.GONE : View.VISIBLE);
        boundAdapter.notifyDataSetChanged();
        unbindAdapter.notifyDataSetChanged();
    }

    /**
     * In quick-login mode the stored quick-login entry matching loginData.account is used;
     * otherwise the current login is used. The field is overwritten even when the result is null.
     */
    private void loadAccount() {
        LoginInfo account = null;
        if (LoginMode.isQuickLogin(loginData.loginType)) {
            AccountResult res = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().find(loginData.account);
            if (res != null) {
                account = res.getLoginInfo();
            }
        } else {
            account = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
        }
        this.account = account;
    }

    /**
     * Sets up the title bar, the tips text and a hidden content area, then loads the account; with
     * no account the page ends with a cancel result, otherwise bindAccount fetches the bindings
     * that reveal the content.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__bind, container, false);
        TextView bindTitleTx = (TextView) rootView.findViewById(SkinManager.getInstance().toSkinId(
                R.id.netease_mpay_oversea__title_bar_title));
        ImageView bindBackIm = (ImageView) rootView.findViewById(SkinManager.getInstance().toSkinId(
                R.id.netease_mpay_oversea__title_bar_back));
        // The back button asks pageManager to refresh the current page rather than closing this
        // one.
        bindBackIm.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                pageManager.refreshCurrent();
            }
        });
        bindLine = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__bind_line));
        // The back button is shown only when pageEntry.pageType is not empty.
        bindBackIm.setVisibility(TextUtils.isEmpty(pageEntry.pageType) ? View.GONE : View.VISIBLE);

        bindTitleTx.setText(activity.getString(R.string.netease_mpay_oversea__bind_account));

        hideContentView(rootView);

        TextView tips = (TextView) rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__bind_tips));
        GameConfig2.TextConfig textConfig = SdkManager.getSession().getTextConfig();
        // The tip comes from the session's text config and is hidden when the config or its text
        // is missing or empty.
        if (textConfig != null && !TextUtils.isEmpty(textConfig.bindUserDescription)) {
            tips.setText(textConfig.bindUserDescription);
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
        loadAccount();
        if (account == null) {
            uiHelper.handleResult(new LoginResultHandler.CancelResult(bindUserType), loginData.getCallback());
        } else {
            bindAccount(account.uid, account.token);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 27 is handled; every other result is left to the super call.
        if (27 == requestCode) {
            LoginResultHandler.LoginResult2 result = uiHelper.getResult(data);
            if (result == null) {
                return;
            }
            // A logout result is treated as an ErrorResult, and its error is forwarded as a logout
            // under BIND_USER.
            if (LoginResultHandler.ResultType.LOGOUT == result.type) {
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(LoginMode.BIND_USER,
                        ((LoginResultHandler.ErrorResult) result).error), loginData.getCallback());
            } else if (LoginResultHandler.ResultType.CANCEL == result.type) {
                // A cancel shows a dialog only when it carries an error; the page stays open
                // either way.
                if (result instanceof LoginResultHandler.ErrorResult) {
                    DialogHelper.AlertDialogs.fromConfig(activity, ((LoginResultHandler.ErrorResult) result).error, null).execute();
                }
            } else if (LoginResultHandler.ResultType.LOGIN_SUCCESS == result.type) {
                // After a successful link, the account is reloaded and its bindings are fetched
                // again, so the new channel appears in the bound list.
                SdkManager.getSession().setSuspended(true);
                loadAccount();
                if (account != null) {
                    bindAccount(account.uid, account.token);
                }
            }
        }
    }

    /**
     * Hides the content area; the page starts in this state until initLists shows it.
     */
    protected void hideContentView(View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__content)).setVisibility(View.GONE);
    }

    /**
     * Fetches the bindings for the given uid and token; account.loginType is read from the field,
     * so the account must already be loaded.
     */
    protected void bindAccount(final String accountId, String accessToken) {
        new AccountTask(activity, SdkManager.getInstance().getGameId(), loginData.loginType, accountId, accessToken, account.loginType, false,
                new LoginCallback<LoginResult2>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {

                    @Override
                    public void onSuccess(LoginResult2 loginResults) {
                        // The task answers asynchronously, so each callback does nothing when the
                        // activity is gone or finishing.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Cached under accountId before initLists runs, because initLists and
                        // refreshLists read this entry from the session.
                        SdkManager.getSession().putEntry(accountId, loginResults);
                        initLists();
                    }

                    @Override
                    public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Same handling as the unlink path: the user is reported as GUEST under
                        // SWITCH_ACCOUNT mode.
                        userInfo.currentLoginType = com.netease.mpay.oversea.login.model.LoginType.GUEST;
                        uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, deviceId, userInfo),
                                loginData.getCallback());
                    }

                    @Override
                    public void onLoginError(ErrorInfo error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        uiHelper.handleResult(new LoginResultHandler.LogoutResult(bindUserType, error), loginData.getCallback());
                    }

                    @Override
                    public void onRoleError(ErrorInfo error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        uiHelper.handleResult(new LoginResultHandler.LogoutResult(bindUserType, error), loginData.getCallback());
                    }

                    @Override
                    public void onFailure(int code, ErrorInfo error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // After the error dialog closes, the page is closed with a CloseViewResult
                        // carrying the session's suspended flag, which an earlier link or unlink
                        // on this page will have set.
                        DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {

                            @Override
                            public void onComplete() {
                                uiHelper.handleResult(new LoginResultHandler.CloseViewResult(SdkManager.getSession().isSuspended()),
                                        loginData.getCallback());
                            }
                        }).execute();
                    }
                }).start();
    }

    /**
     * When the page becomes visible again outside quick-login mode, the current login is read
     * again and its bindings are refetched; if no login is stored, account becomes null and
     * nothing is fetched. Quick-login mode keeps the account it already has.
     */
    @Override
    public void onFocusChanged(boolean hidden) {
        super.onFocusChanged(hidden);
        Logger.debug("onHiddenChanged:" + hidden);
        if (!hidden && !LoginMode.isQuickLogin(loginData.loginType)) {
            account = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
            if (account != null) {
                bindAccount(account.uid, account.token);
            }
        }

    }

}
