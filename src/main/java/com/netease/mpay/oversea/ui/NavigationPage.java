/*
 * Hosts a tabbed account page inside an activity. It reads the login data and the requested tab
 * and content keys from the launching intent, then resolves the stored account for the login type.
 * For an account-restore request on a guest account, a guest login runs first, and the content is
 * built only once that login proceeds. showContent shows a default page and starts a
 * TabConfigTask; on success the config fills the PageManager's entries, and showNavigation builds
 * the RecyclerView tab bar and selects the starting page. Close, back, cancel, logout and
 * login-success outcomes are all reported through helper.handleResult.
 */
package com.netease.mpay.oversea.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.auth.task.LoginCallback;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.securemail.SecurityMailItems;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler.CancelResult;
import com.netease.mpay.oversea.ui.LoginResultHandler.CloseViewResult;
import com.netease.mpay.oversea.ui.LoginResultHandler.LoginSuccessResult;
import com.netease.mpay.oversea.ui.LoginResultHandler.LogoutResult;
import com.netease.mpay.oversea.ui.page.PageEntry;
import com.netease.mpay.oversea.ui.page.PageManager;
import com.netease.mpay.oversea.l.api.TabConfig;
import com.netease.mpay.oversea.l.task.TabConfigTask;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

public class NavigationPage extends ActivityHandler {
    /**
     * Parceled from the intent's "data" bundle. If it is null, onCreate closes the view at once.
     * Its loginType and callback go into the results reported afterwards.
     */
    protected TransmissionData.LoginData loginData;
    /**
     * Key of the tab to highlight. It defaults to "home", and "bind" hides the tab bar.
     * showNavigation may reset it, and a tab click updates it.
     */
    private String navTab;
    /**
     * Key of the page to open first, defaulting to "home". It is chosen separately from navTab, so
     * a tab can be highlighted while another page is opened.
     */
    private String navContent;
    /**
     * False only when navTab is "bind". The tab bar is then made invisible and the selected page's
     * pageType is cleared.
     */
    private boolean navVisible = true;
    /**
     * Created in showContent and null before then, which is why onActivityResult2 and onDestroy
     * check it.
     */
    private PageManager contentManager;

    /**
     * Entries shown as tabs: every loaded entry except "loading", minus those without an icon.
     */
    private ArrayList<PageEntry> navItems;
    private NavAdapter navAdapter;
    private RecyclerView navigationView;
    /**
     * True only when a stored LoginInfo with both uid and token was found. Without it,
     * showNavigation forces the "switch" page unless the login type is quick login or account
     * restore.
     */
    private boolean hasAccount = false;

    /**
     * Resolved in onCreate. uid and token are passed to TabConfigTask as they are and may be null
     * when no account was found.
     */
    private String accountId;
    private String accountToken;
    private LoginInfo accountInfo;

    public NavigationPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);
        // Results are forwarded to the current page's fragment only after showContent has created
        // the manager and a fragment exists.
        if (null == contentManager || null == contentManager.getFragment()) {
            return;
        }
        contentManager.getFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dismisses the shared loading dialog in case it is still showing.
        LoadingDialog.getInstance().dismiss();

//  读取待打开的内容
        Intent intent = activity.getIntent();
        // A failure while reading the extras is only logged. If loginData was not read, the view
        // closes below.
        try {
            loginData = (TransmissionData.LoginData) intent.getBundleExtra("data").getParcelable("data");
            navTab = intent.getStringExtra("NAV_TAB");
            if (TextUtils.isEmpty(navTab)) {
                navTab = "home";
            }
            // The bind tab is shown without the tab bar.
            if (navTab.equals("bind")) {
                navVisible = false;
            }
            navContent = intent.getStringExtra("NAV_CONTENT");
            if (TextUtils.isEmpty(navContent)) {
                navContent = "home";
            }
        } catch (Exception err) {
            Logger.log(err);
        }

        // With no login data there is no callback to report to, so the view closes with a null
        // callback.
        if (loginData == null) {
            helper.handleResult(new CloseViewResult(), null);
            return;
        }

//  检查是否支持该操作
        boolean needCancel = (navContent.equals("security_email")
                || navContent.equals("restore_account")) && !SdkManager.getSession().isSecurityEmailEnabled();
        // The security-email and restore-account pages need the session's security email feature.
        // Without it, the request is cancelled with error code 1007.
        if (needCancel) {
            helper.handleResult(new CancelResult(loginData.loginType, new ErrorInfo(1007, "")),
                    loginData.getCallback());
            return;
        }
        // Quick login looks up the account named in loginData in the quick-login table. Other
        // modes use the current login for this game.
        if (LoginMode.isQuickLogin(loginData.loginType)) {
            AccountResult result = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().find(loginData.account);
            accountInfo = result != null ? result.getLoginInfo() : null;
        } else {
            accountInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getCurrentLoginInfo();
        }
        accountId = accountInfo != null ? accountInfo.uid : null;
        accountToken = accountInfo != null ? accountInfo.token : null;
        // All three must be present; for example, a LoginInfo with uid "u1" but a null token gives
        // false.
        this.hasAccount = accountInfo != null && accountToken != null && accountId != null ? true : false;

//  如果存在游客登录后的操作，需要先执行一次游客登录
        if (navContent.equals("restore_account") && accountInfo != null && LoginType.GUEST == accountInfo.loginType) {

            // The loading dialog covers the guest login, and every listener branch dismisses it
            // before going on.
            LoadingDialog.getInstance().show(activity);
            new GuestLoginHelper().start(activity, SdkManager.getInstance().getGameId(), loginData.loginType, accountInfo, new GuestLoginHelper.LoginFlowListener() {
                @Override
                public void onProceed() {
                    LoadingDialog.getInstance().dismiss();
                    showContent();
                }

                @Override
                public void onError(ErrorInfo error) {
                    LoadingDialog.getInstance().dismiss();

                    // The error alert is shown only while the activity is alive. Its completion
                    // callback takes no further action.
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
                public void onCancel() {
                    LoadingDialog.getInstance().dismiss();
                    // Cancelling the guest login cancels the whole request with error code 1004.
                    helper.handleResult(new CancelResult(loginData.loginType, new ErrorInfo(1004, "")), loginData.getCallback());
                }
            });
        } else {
            showContent();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the close button, passing the session's suspended flag along with the
        // close result.
        helper.handleResult(new CloseViewResult(SdkManager.getSession().isSuspended()), loginData.getCallback());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // contentManager exists only after showContent ran.
        if (contentManager != null) {
            contentManager.release();
        }
    }

    protected void showContent() {
        // Called once, either directly from onCreate or from the guest-login listener. It installs
        // the layout, wires the close button, shows a default entry and then requests the tabs.
        activity.setContentView(R.layout.netease_mpay_oversea__content);
        contentManager = new PageManager(activity);
        TextView close = (TextView) activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__close));
        close.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                helper.handleResult(new CloseViewResult(SdkManager.getSession().isSuspended()), loginData.getCallback());
            }
        });

        // The default entry is selected right away, so a page is shown while the tab config
        // request runs.
        PageEntry defaultContent = PageEntry.createDefault(loginData);
        contentManager.selectEntry(defaultContent);

//  加载标签
        requestAccount();
    }

    private void requestAccount() {
        String gameId = SdkManager.getInstance().getGameId();
        // Fetches the tab configuration for the resolved account. Each callback checks that the
        // activity is still alive before it touches the UI or reports a result.
        TabConfigTask task = new TabConfigTask(activity, gameId, accountId, accountToken, new LoginCallback<TabConfig>(activity, gameId, loginData.loginType) {
            @Override
            public void onLoginError(ErrorInfo errorInfo) {
                // Login and role errors both report a logout in switch-account mode, carrying the
                // server's error.
                if (activity != null && !activity.isFinishing()) {
                    helper.handleResult(new LogoutResult(LoginMode.SWITCH_ACCOUNT, errorInfo), loginData.getCallback());
                }
            }

            @Override
            public void onRoleError(ErrorInfo errorInfo) {
                if (activity != null && !activity.isFinishing()) {
                    helper.handleResult(new LogoutResult(LoginMode.SWITCH_ACCOUNT, errorInfo), loginData.getCallback());
                }
            }

            @Override
            public void onSuccess(TabConfig tabConfig) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Fills the manager's entries from the tab config, using loginData for each entry.
                contentManager.loadEntries(tabConfig, loginData);

                // If the config offers security email but not account restore, a restore entry is
                // added. This lets a "restore_account" request still find a page in
                // showNavigation.
                if (contentManager.getEntries().containsKey("security_email") && !contentManager.getEntries().containsKey("restore_account")) {
                    contentManager.getEntries().put("restore_account", SecurityMailItems.createRetrieveEntry(activity, loginData, null));
                }

                showNavigation();
            }

            @Override
            public void onLoginSuccess(String gameId, UserInfo userInfo) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The login reported here is marked as a guest login before it is passed on as a
                // switch-account success.
                userInfo.currentLoginType = LoginType.GUEST;
                helper.handleResult(new LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, gameId, userInfo),
                        loginData.getCallback());
            }

            @Override
            public void onFailure(int error, ErrorInfo errorInfo) {
                // Any other failure just closes the view.
                if (activity != null && !activity.isFinishing()) {
                    helper.handleResult(new CloseViewResult(), loginData.getCallback());
                }
            }
        });
        task.start();
    }


    protected void showNavigation() {
        // Picks the starting page, builds the tab bar and selects the page. For example, with no
        // account and a login type that is neither quick nor restore, both keys become "switch".
        // If that key has no entry, both fall back to "home".
        if (!hasAccount && !LoginMode.isQuickLogin(loginData.loginType) && !LoginMode.isRestoreAccount(loginData.loginType)) {
            navTab = navContent = "switch";
        }
        PageEntry selectedItem = contentManager.getEntries().get(navContent);
        if (selectedItem == null) {
            navTab = navContent = "home";
            selectedItem = contentManager.getEntries().get(navContent);
        }

//  初始化标签栏
        navigationView = activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__uc_navigation_bar));
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        // Landscape stacks the tabs vertically, while portrait lays them out in a row.
        layout.setOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                LinearLayoutManager.VERTICAL :
                LinearLayoutManager.HORIZONTAL);
        navigationView.setLayoutManager(layout);

        // 加载标签栏
        navItems = new ArrayList<>();
        // Every entry except the "loading" placeholder gets a key listener. The entry matching
        // navTab is marked selected even if it has no icon and so gets no tab.
        for (String key : contentManager.getKeys()) {
            if (key.equals("loading")) {
                continue;
            }
            PageEntry entry = contentManager.getEntries().get(key);
            final PageEntry item = entry;
            // onKeyIntercept switches the page and highlights the clicked tab. It returns false
            // when the manager does not select the entry, so the adapter keeps the old selection.
            // onKeyEvent clears the highlight of the tab being left.
            item.keyListener = new PageEntry.KeyListener() {
                @Override
                public boolean onKeyIntercept(int index) {
                    if (!contentManager.selectEntry(item)) {
                        return false;
                    }
                    NavItemHolder holder = (NavItemHolder) navigationView.findViewHolderForAdapterPosition(index);
                    holder.setActive(true);

                    // navTab follows the last tab switched to.
                    navTab = key;
                    return true;
                }

                @Override
                public void onKeyEvent(int index) {
                    NavItemHolder holder = (NavItemHolder) navigationView.findViewHolderForAdapterPosition(index);
                    // The old tab's holder is null when it is off screen. Its look is then
                    // restored from entry.selected, already false, the next time it is bound.
                    if (holder != null) {
                        holder.setActive(false);
                    }
                }
            };
            if (navTab.equals(entry.key)) {
                entry.selected = true;
            }
            if (!entry.hasIcon) {
                continue;
            }
            navItems.add(entry);
        }

        navAdapter = new NavAdapter(navItems);
        navigationView.setAdapter(navAdapter);
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        navigationView.setVisibility(navVisible ? View.VISIBLE : View.INVISIBLE);

//  初始化内容页
        if (!navVisible) {
            // With the bar hidden, the page's pageType is cleared before the page is selected.
            selectedItem.pageType = "";
        }
        contentManager.selectEntry(selectedItem);
    }

    /**
     * The active state of a tab is shown through the title view's activated flag.
     */
    static class NavItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public NavItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__nav_item));
        }

        public void setActive(boolean active) {
            titleView.setActivated(active);
        }
    }

    /**
     * selectedIndex is the position of the currently selected tab. It is updated on bind and on an
     * accepted click, so the previous tab can be deselected.
     */
    private static class NavAdapter extends RecyclerView.Adapter {

        private int selectedIndex = 0;
        private ArrayList<PageEntry> items;

        NavAdapter(ArrayList<PageEntry> items) {
            this.items = items;
        }

        public NavItemHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = SkinManager.getInstance().inflate(parent.getContext(),
                    R.layout.netease_mpay_oversea__uc_navigation_item, parent, false);

            return new NavItemHolder(itemView);
        }

        /**
         * Both sides of the tab background use the same icon dimension. The click listener
         * captures the holder's adapter position at bind time as index.
         */
        public void bindItem(NavItemHolder holder, @SuppressLint("RecyclerView") final int position) {

            final int index = holder.getAdapterPosition();
            final PageEntry item = items.get(index);
            int width = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);
            int height = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);

            item.tabStyle.applyBackground(holder.titleView, height, width);



            holder.titleView.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    // The selection moves only if the entry's intercept accepts it. For example,
                    // with tab 0 selected, an accepted click on tab 2 sets tab 0's selected to
                    // false, calls its onKeyEvent(0), and makes selectedIndex 2.
                    if (item.dispatchKeyIntercept(index)) {
                        item.selected = true;

                        if (index != selectedIndex) {
                            PageEntry oldItem = items.get(selectedIndex);
                            oldItem.selected = false;
                            oldItem.dispatchKeyEvent(selectedIndex);
                        }
                        selectedIndex = index;
                    }
                }
            });
            // A tab that is not clickable is disabled. activated mirrors selected, so rebound
            // views keep their highlight.
            holder.titleView.setEnabled(item.clickable);
            holder.titleView.setActivated(item.selected);

            // Binding the entry that showNavigation marked selected records its position as the
            // starting selectedIndex.
            if (item.selected) {
                selectedIndex = position;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindItem((NavItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

    }
}
