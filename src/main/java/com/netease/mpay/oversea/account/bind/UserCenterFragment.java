/*
 * Builds the user-center page, which shows the current account in a header above a grid of action
 * entries such as bind, logout, a quick-login switch, account restore and security email.
 * createView loads the account from AccountDatabase, filters and wires the configured entries,
 * then calls updateViews, which either draws cached account details or first refreshes them from
 * the server through refreshAccount. Each kept entry gets a per-bind view hook and a throttled
 * click handler chosen by its key. Most handlers hand off to pageManager.selectEntry, while logout
 * and quick login act here and report through uiHelper. currentAccount, userId and accountToken
 * are shared state that loadCurrentUser rewrites, and onHide reloads them before redrawing a
 * header that createView must already have built.
 */
package com.netease.mpay.oversea.account.bind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.l.task.QuickLoginUpdateTask;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.LoginResult2;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.AccountTask;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.cache.SdkConfigStore;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginState;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.thirdapi.ThirdApiRouter;
import com.netease.mpay.oversea.ui.GuestLoginHelper;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageEntry;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

public class UserCenterFragment extends BasePage {
    /**
     * Keys compared against PageEntry.key to pick built-in behaviour in configureItem and to admit
     * entries in isBuiltinEntry; any other key is kept only if its entry carries an http or https
     * URL.
     */
    private final String bindAction = "bind";
    private final String logoutAction = "logout";
    private final String quickLoginAction = "quick_login";
    private final String restoreAccountAction = "restore_account";
    private final String securityEmailAction = "security_email";

    /**
     * Entries kept by createView, in the order of pageConfig.entrances; the same list instance is
     * handed to the adapter.
     */
    private ArrayList<PageEntry> entryItems;

    /**
     * Header showing the current account; the view fields below are looked up inside it once by
     * updateViews and then reused by updateUserInfo and onHide.
     */
    private View currentUserView;

    private TextView nicknameView;
    private TextView idView;
    private ImageView loginTypeView;
    private View nicknameProgressBar;

    /**
     * Copied from currentAccount by loadCurrentUser and null when no account is stored;
     * refreshAccount sends both with its request.
     */
    private String userId;
    private String accountToken;

    private RecyclerView entryList;
    private EntryAdapter entryAdapter;
    private TextView guestWarningView;
    private TextView emptyStubView;

    /**
     * Counts logo taps up to four and is never reset, so once that count is reached every later
     * tap shows the version again.
     */
    private int tapCount = 0;
    private LoginInfo currentAccount;

    /**
     * Holds one grid cell; its views are found through SkinManager.toSkinId so the ids of the
     * active skin are used.
     */
    private static class EntryViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView iconView;
        private TextView titleView;
        private View redPointView;

        public EntryViewHolder(View view){
            super(view);
            rootView = view;
            iconView = (ImageView) view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__icon));
            titleView = (TextView) view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title));
            redPointView = view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__red_point));
        }

        /**
         * Fills the cell from the entry: the red point follows interactive, the title, icon and
         * cell are enabled only when clickable, and taps go to the entry's throttled listener. The
         * view hook runs last so it can override the background that applyBackground has just set;
         * for the quick-login entry it replaces that with the on or off switch image on every
         * bind.
         */
        void bind(Context activity, PageEntry item){
            titleView.setText(item.text);
            Resources res = activity.getResources();
            int iconSize = res.getDimensionPixelOffset(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__icon_22));
            item.tabStyle.applyBackground(iconView, iconSize, iconSize);

            redPointView.setVisibility(item.interactive ? View.VISIBLE : View.GONE);

            titleView.setEnabled(item.clickable);
            iconView.setEnabled(item.clickable);
            rootView.setEnabled(item.clickable);

            rootView.setOnClickListener(item.clickListener);
            item.viewClickListener.onClick(itemView);
        }
    }

    /**
     * Adapts the shared entry list to skinned grid cells, one cell per PageEntry.
     */
    private static class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        private ArrayList<PageEntry> items;
        private Context context;

        EntryAdapter(Context context, ArrayList<PageEntry> items){
            this.context = context;
            this.items = items;
        }

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = SkinManager.getInstance().inflate(context,
                    R.layout.netease_mpay_oversea__user_center_item, parent, false);
            return new EntryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position) {
            int pos = holder.getAdapterPosition();
            holder.bind(context, items.get(pos));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Asks the server for fresh account data using the stored uid and token. Errors and role
     * errors end in a switch-account logout result, and a returned login success is passed on as a
     * guest login. A generic failure or a null result falls back to the cached details, while a
     * non-null result is stored in the session under userId before the header is redrawn. Each
     * callback returns early once the activity is gone or finishing, so no UI is touched after it
     * closes.
     */
    private void refreshAccount(final View rootView){
        AccountTask accountTask = new AccountTask(activity, SdkManager.getInstance().getGameId(),
                loginData.loginType, userId, accountToken, currentAccount.loginType, false, new LoginCallback<LoginResult2>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {
            @Override
            public void onLoginError(ErrorInfo error) {
                if (activity == null || activity.isFinishing()){
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(LoginMode.SWITCH_ACCOUNT, error), loginData.getCallback());
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(LoginResult2 result) {
                if (activity == null || activity.isFinishing()){
                    return;
                }
                if (result == null) {
                    updateUserInfo();
                } else {
                    // Reloading from the database and then calling updateViews with refreshData
                    // false draws the header from the new data without starting another refresh,
                    // which would otherwise repeat this request.
                    SdkManager.getSession().putEntry(userId, result);
                    loadCurrentUser();
                    updateViews(rootView, false);
                }
            }

            @Override
            public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                if (activity == null || activity.isFinishing()){
                    return;
                }
                // Whatever type the server reported, the user is passed on as a guest.
                userInfo.currentLoginType = LoginType.GUEST;
                uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, deviceId, userInfo),
                        loginData.getCallback());
            }

            @Override
            public void onRoleError(ErrorInfo error) {
                if (activity == null || activity.isFinishing()){
                    return;
                }
                uiHelper.handleResult(new LoginResultHandler.LogoutResult(LoginMode.SWITCH_ACCOUNT, error),
                        loginData.getCallback());
            }

            @Override
            public void onFailure(int code, ErrorInfo error) {
                if (activity == null || activity.isFinishing()){
                    return;
                }
                updateUserInfo();
            }
        });
        accountTask.start();
    }

    /**
     * Resolves the header views on the first call only, then decides how to fill the header.
     * Example: with an account, a uid and a token and refreshData true, the id is shown at once
     * and refreshAccount fills in the rest later; with refreshData false, or with no token,
     * updateUserInfo draws from cached data right away.
     */
    private void updateViews(View rootView, boolean refreshData) {

        if (currentUserView == null) {
            currentUserView = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__current_user));
        }
        if (guestWarningView == null){
            guestWarningView = (TextView) rootView.findViewById(
                    SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__guest_warnning));
            guestWarningView.setText(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__login_guest_warnning));
        }
        if (emptyStubView == null){
            emptyStubView = (TextView) rootView.findViewById(
                    SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__empty_stub));
        }

        // These lookups search inside currentUserView, so that view has to be found first, above.
        if (idView == null) {
            idView = (TextView) currentUserView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__id));
        }

        if (nicknameProgressBar == null){
            nicknameProgressBar = currentUserView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__nickname_progress_bar));
        }

        if (nicknameView == null) {
            nicknameView = (TextView) currentUserView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__nickname));
        }

        if (loginTypeView == null) {
            loginTypeView = (ImageView) currentUserView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__login_type));
        }

        // INVISIBLE rather than GONE keeps the header's space in the layout; an account that still
        // needs verification is handled the same as having no account.
        if (currentAccount == null || TextUtils.isEmpty(userId) || currentAccount.isNeedVerify()) {
            currentUserView.setVisibility(View.INVISIBLE);
        } else {
            if (refreshData && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accountToken)){
                idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, userId));
                refreshAccount(rootView);
            } else {
                updateUserInfo();
            }
        }
    }

    /**
     * Prepares a page entry for the grid: tags it with this page's key, attaches the per-bind view
     * hook and picks a throttled click handler by key, with plain navigation through
     * pageManager.selectEntry for any unmatched key. It changes and returns the same instance it
     * was given.
     */
    private PageEntry configureItem(final PageEntry entry){

        entry.setPageType(pageEntry.key);

        entry.viewClickListener = new PageEntry.ViewClickListener() {
            @Override
            public void onClick(View itemView) {
                // Only the quick-login entry uses this hook, and only for a loaded account that
                // needs no verification; the switch image follows quickLoginEnabled at the time of
                // the bind.
                if (entry.key.equals(quickLoginAction)){
                    if (currentAccount != null){
                        if (!currentAccount.isNeedVerify()){
                            ImageView icon = (ImageView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__icon));
                            if (currentAccount.quickLoginEnabled){
                                if (icon != null) {
                                    icon.setBackgroundResource(0);
                                }
                                icon.setImageResource(SkinManager.getInstance().toSkinId(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                            } else {
                                if (icon != null) {
                                    icon.setBackgroundResource(0);
                                }
                                icon.setImageResource(SkinManager.getInstance().toSkinId(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                            }
                        }
                    }
                }
            }
        };

        WindowUtils.ThrottledClickListener clickListener;

        if (entry.key.equals(bindAction)){
            // setToken(userId, true) on this store's LoginState, done below on click, is what
            // later makes matchesToken(userId) true and so hides the red point.
            final SdkConfigStore configStore = new SdkConfigStore(activity, SdkManager.getInstance().getGameId());
            // guests see a red point on the bind entry until they have opened it once
            if (currentAccount != null && currentAccount.loginType != null && !TextUtils.isEmpty(userId) &&
                    (currentAccount.loginType == LoginType.GUEST || currentAccount.loginType == LoginType.UNKNOWN)){
                LoginState loginState = configStore.getConfig();
                // A disabled entry never shows the red point; for accounts that are not guest or
                // UNKNOWN, interactive keeps whatever value the entry already had.
                entry.interactive = !loginState.matchesToken(userId) && entry.clickable;
            }
            clickListener = new WindowUtils.ThrottledClickListener (){
                @Override
                protected void onThrottledClick(View v) {

                    // If navigation is refused nothing is recorded, so the red point stays for the
                    // next visit.
                    if (!pageManager.selectEntry(entry)){
                        return;
                    }

                    if (currentAccount != null && currentAccount.loginType != null && !TextUtils.isEmpty(userId) &&
                            (LoginType.GUEST == currentAccount.loginType || LoginType.UNKNOWN == currentAccount.loginType)){
                        entry.interactive = false;
                        LoginState loginState = configStore.getConfig();
                        loginState.setToken(userId, true);
                        configStore.saveConfig(loginState);

                        // v is the cell's root view, because bind attaches this listener there, so
                        // the lookup searches only the tapped cell.
                        View redPoint = v.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__red_point));
                        if (redPoint != null){
                            redPoint.setVisibility(entry.interactive ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            };
        } else if (entry.key.equals(restoreAccountAction)) {
            // Restore goes through handleItemClick, so a guest account first passes through the
            // guest login flow.
            entry.mode = 121;
            clickListener = new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    handleItemClick(entry);
                }
            };
        } else if (entry.key.equals(securityEmailAction)) {
            // Security email navigates directly, without the guest check that restore uses.
            entry.mode = 100;

            clickListener = new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    pageManager.selectEntry(entry);
                }
            };
        } else if (entry.key.equals(logoutAction)){
            clickListener = new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    // Opens a confirm or cancel dialog; cancelling does nothing, and confirming
                    // runs the logout below.
                    String alert = activity.getString(R.string.netease_mpay_oversea__alert_logout);
                    String confirmText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                    String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);

                    DialogHelper.AlertDialogs.dialog(activity, alert, confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Auto login is switched off first, so it is already false by the time
                            // the logout result reaches the callback.
                            SdkManager.getSession().canAutoLogin.set(false);
                            // log out of every third-party channel the account is flagged for
                            AccountDatabase curLoginDb = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
                            LoginInfo loginInfo = curLoginDb.getLogin().getLoginInfo();

                            for (LoginType loginType : loginInfo.loginTypes) {
                                if (loginType.isIncludedIn(loginInfo.loginAccounts)) {
                                    ThirdApiRouter.onApiEvent(activity, loginType.getCode());
                                }
                            }
                            // The logout is reported with code 10005, the same code that makes a
                            // failed quick-login update log the user out below.
                            uiHelper.handleResult(new LoginResultHandler.LogoutResult(LoginMode.SWITCH_ACCOUNT,
                                            new ErrorInfo(10005, null)),
                                    loginData.getCallback());
                        }
                    }, cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    }).execute();
                }
            };
        } else if (entry.key.equals(quickLoginAction)) {
            clickListener = new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(final View view) {

                    if (currentAccount == null){
                        return;
                    }

                    // Both callbacks dismiss this dialog before doing anything else.
                    LoadingDialog.getInstance().show(activity);

                    // The current state is captured before the request, the request asks for its
                    // opposite, and onSuccess flips the flag from this captured value. Example:
                    // switchOn true sends false, and on success quickLoginEnabled becomes false
                    // and the off image is shown.
                    final boolean switchOn = currentAccount.quickLoginEnabled;

                    QuickLoginUpdateTask task = new QuickLoginUpdateTask(activity, SdkManager.getInstance().getGameId(),
                            currentAccount.uid, currentAccount.token, switchOn ? false : true, new Callback2<ActionResult>() {
                        @Override
                        public void onError(int code, ErrorInfo error) {

                            LoadingDialog.getInstance().dismiss();
                            // Code 10005 ends the session through a switch-account logout result;
                            // any other error is shown in a dialog built from that error, and only
                            // while the activity is still open.
                            if (10005 == error.code){
                                if (activity != null && !activity.isFinishing()){
                                    uiHelper.handleResult(new LoginResultHandler.LogoutResult(LoginMode.SWITCH_ACCOUNT, error),
                                            loginData.getCallback());
                                }
                            } else if (activity != null && !activity.isFinishing()){
                                DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onComplete() {
                                    }
                                }).execute();
                            }
                        }

                        @Override
                        public void onSuccess(ActionResult actionResult) {

                            LoadingDialog.getInstance().dismiss();
                            // view is the tapped cell, so this finds that cell's icon; unlike the
                            // bind hook, this path leaves the icon's background unchanged.
                            ImageView icon = (ImageView) view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__icon));

                            if (switchOn){
                                currentAccount.quickLoginEnabled = false;
                                if (icon != null) {
                                    icon.setImageResource(SkinManager.getInstance().toSkinId(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                                }
                            } else {
                                currentAccount.quickLoginEnabled = true;
                                if (icon != null) {
                                    icon.setImageResource(SkinManager.getInstance().toSkinId(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                                }
                            }

                            if (actionResult != null){
                                DialogHelper.AlertDialogs.toast(activity, actionResult.data).execute();
                            }
                        }
                    });

                    task.start();
                }
            };
        } else {
            clickListener = new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    pageManager.selectEntry(entry);
                }
            };
        }

        // Every branch above assigns a listener, so each configured entry ends up with a non-null
        // clickListener for bind to attach.
        entry.clickListener = clickListener;

        return entry;
    }

    /**
     * Only a GUEST account, not UNKNOWN, goes through GuestLoginHelper. The loading dialog is
     * dismissed on cancel, error and proceed alike, but only proceed navigates. Any other account,
     * or no account at all, navigates at once.
     */
    private void handleItemClick(final PageEntry entry){

        if (currentAccount != null && LoginType.GUEST == currentAccount.loginType){

            LoadingDialog.getInstance().show(activity);

            GuestLoginHelper guestLoginHelper = new GuestLoginHelper();
            guestLoginHelper.start(activity, SdkManager.getInstance().getGameId(), loginData.loginType, currentAccount,
                    new GuestLoginHelper.LoginFlowListener() {
                        @Override
                        public void onCancel() {
                            LoadingDialog.getInstance().dismiss();
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            LoadingDialog.getInstance().dismiss();

                            if (activity == null || activity.isFinishing()){
                                return;
                            }

                            DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                                @Override
                                public void onComplete() {
                                }
                            }).execute();
                        }

                        @Override
                        public void onProceed() {
                            LoadingDialog.getInstance().dismiss();
                            pageManager.selectEntry(entry);
                        }
                    });
        } else {
            pageManager.selectEntry(entry);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadCurrentUser(){
        AccountDatabase curLoginDb = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
        currentAccount = curLoginDb.getLogin().getCurrentLoginInfo();
        userId = currentAccount != null ? currentAccount.uid : null;
        accountToken = currentAccount != null ? currentAccount.token : null;
    }

    /**
     * Draws the header from currentAccount without any network call. It dereferences
     * currentAccount and the header views, so callers must first make sure an account is loaded
     * and that updateViews has resolved the views.
     */
    private void updateUserInfo() {

        boolean validAccount = currentAccount.isValid();

        currentUserView.setVisibility(View.VISIBLE);
        idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, currentAccount.uid));

        // Guest and UNKNOWN accounts show the guest warning only while valid and the empty stub
        // otherwise; all other types hide the warning and show the stub.
        if (currentAccount.loginType == LoginType.GUEST || currentAccount.loginType == LoginType.UNKNOWN){
            guestWarningView.setVisibility(validAccount ? View.VISIBLE : View.GONE);
            emptyStubView.setVisibility(validAccount ? View.GONE : View.VISIBLE);
        } else {
            guestWarningView.setVisibility(View.GONE);
            emptyStubView.setVisibility(View.VISIBLE);
        }

        nicknameView.setVisibility(View.VISIBLE);
        nicknameProgressBar.setVisibility(View.GONE);
        loginTypeView.setVisibility(View.VISIBLE);

        // UNKNOWN is shown with the guest icon, and when the nickname is empty the login button's
        // text for that type stands in as the name.
        LoginType type = currentAccount.loginType == LoginType.UNKNOWN ? LoginType.GUEST : currentAccount.loginType;
        LoginButtonFactory.ButtonInfo loginTypeInfo = LoginButtonFactory.iconFor(activity, type, false);

        String displayName = currentAccount.nickname;
        if (TextUtils.isEmpty(displayName)){
            displayName = loginTypeInfo.getText();
        }

        loginTypeView.setImageDrawable(loginTypeInfo.getIcon());
        nicknameView.setText(displayName);
        nicknameView.setEnabled(validAccount);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The account is loaded before the entries are built, because both the clickable flag and
        // configureItem read it.
        loadCurrentUser();
        final View rootView = SkinManager.getInstance().inflate(activity,
                R.layout.netease_mpay_oversea__user_center, container, false);

        View logoView = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__logo));
        if (logoView != null){
            // the fifth tap on the logo reveals the SDK version
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tapCount >= 4) {
                        TextView version = (TextView)rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__version));
                        if(version != null) {
                            version.setVisibility(View.VISIBLE);
                            version.setText("a2.12.0");
                        }
                    } else {
                        tapCount++;
                    }
                }
            });
        }

        View loadingView = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__loading));
        loadingView.setVisibility(View.GONE);

        entryList = (RecyclerView) rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__user_center_entry_list));
        entryList.setVisibility(View.VISIBLE);
        entryItems = new ArrayList<>();

        // Without a valid account every entry is still shown, but disabled.
        boolean validAccount = currentAccount != null && currentAccount.isValid();

        // Entries follow pageConfig.entrances order. A key is kept only if pageManager has an
        // entry for it, the key is built-in or the entry has a web URL, and the entry has an icon.
        // setClickable runs on every entry that is found, including ones that are then filtered
        // out.
        for (String key : pageConfig.entrances) {
            PageEntry entry = pageManager.getEntries().get(key);
            if (entry != null) {
                entry.setClickable(validAccount);
            }
            if (entry != null && (isBuiltinEntry(key) || isUrl(entry.getUrl()))) {
                if (entry.hasIcon) {
                    entryItems.add(configureItem(entry));
                }
            }
        }

        entryAdapter = new EntryAdapter(activity, entryItems);
        entryList.setAdapter(entryAdapter);

        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Three columns in landscape and two in portrait, decided once when the view is created.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, landscape ? 3 : 2);
        entryList.setLayoutManager(layoutManager);
        int space = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__padding_6));
        entryList.offsetChildrenHorizontal(space);
        entryList.offsetChildrenVertical(space);

        // Passing true lets the first display refresh account data from the server.
        updateViews(rootView, true);

        return rootView;
    }

    /**
     * Uses contains, so the scheme text may appear anywhere in the string; null or empty input
     * gives false.
     */
    boolean isUrl(String url){
        return !TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"));
    }

    @Override
    public void onHide() {
        loadCurrentUser();
        boolean validAccount = currentAccount != null && !TextUtils.isEmpty(userId) && !currentAccount.isNeedVerify();

        if (validAccount){
            updateUserInfo();
        } else {
            currentUserView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean isBuiltinEntry(String key) {
        if (key == null) {
            return false;
        }
        return key.equals(bindAction) || key.equals(logoutAction) || key.equals(quickLoginAction) ||
                key.equals(restoreAccountAction) || key.equals(securityEmailAction);
    }
}
