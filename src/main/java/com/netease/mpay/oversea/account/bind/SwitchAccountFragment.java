/*
 * Shows the account-switch page: a list of remembered quick-login accounts above a grid of login
 * channels. createView reloads the current login and the quick-login store, builds the channel
 * grid, and then builds the quick-login list; if the grid view is absent it reports close and
 * stops. The list has three modes. NORMAL shows at most visibleCount items and parks the rest in
 * hiddenItems, NORMAL_ALL shows every item once "more" is tapped, and EDITOR shows every item for
 * removal. Selecting or removing an account stores its uid and channel in fields that
 * deleteQuickLoginInfo and onActivityResult read later.
 */
package com.netease.mpay.oversea.account.bind;

import android.app.Activity;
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
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.account.request.MigrateLoginRequest;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.GuestLoginHelper;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.adapter.AccountAdapter;
import com.netease.mpay.oversea.ui.adapter.ChannelGridAdapter;
import com.netease.mpay.oversea.ui.adapter.DividerDecoration;
import com.netease.mpay.oversea.ui.adapter.GridSpacingDecoration;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageEntry;
import com.netease.mpay.oversea.widget.DeleteWarningDialog;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SwitchAccountFragment extends BasePage {
    /**
     * Login mode given to every channel login started from the grid on this page.
     */
    private static final LoginMode accountScene = LoginMode.SWITCH_ACCOUNT;

    private View quickLoginEdit;
    private TextView quickLoginTips;
    private View quickLoginTitle;
    private View switchMore;
    private View switchMoreEmpty;
    private RecyclerView quickLoginList;
    private RecyclerView channelList;
    private TextView channelTips;
    private TextView channelTipsSecond;

    private boolean channelListMode; // true when there is no quick login account to show, only the channel list

    /**
     * Read in initChannelList, which runs before loadQuickLoginItems uses this value to size
     * visibleCount and initQuickLogin uses it to choose spans.
     */
    private boolean landscape;
    /**
     * Starts true and is replaced in initQuickLogin by the inverse of the showRole setting. In
     * simple mode items are enabled, the list uses the simple item layout, and the delete dialog
     * omits the uid.
     */
    private boolean simpleMode;
    private AccountAdapter.AccountMode mode;
    /**
     * Maximum number of items shown in NORMAL mode: 4 for landscape simple, 2 for landscape
     * detailed, 3 for portrait.
     */
    private int visibleCount;
    /**
     * Number of items currently in the visible list, capped at visibleCount. While it is below the
     * cap, loadQuickLoginItems keeps adding items to the visible list.
     */
    private int shownCount;
    private AccountAdapter quickLoginAdapter;

    /**
     * The quickLoginKey, quickLoginPosition and quickLoginChannel fields are set together by
     * onSelect and onRemove. deleteQuickLoginInfo deletes by quickLoginKey, and the result-code 30
     * branch of onActivityResult reads quickLoginChannel.
     */
    private String quickLoginKey = null;
    private int quickLoginPosition = -1;
    private int quickLoginChannel = LoginType.UNKNOWN.getCode();

    /**
     * The same list instance is handed to the adapter, so every in-place change must be followed
     * by notifyDataSetChanged.
     */
    private ArrayList<AccountAdapter.AccountItem> quickLoginItems;
    /**
     * Overflow items beyond visibleCount, kept out of the adapter's list until "more" or editor
     * mode moves them back.
     */
    private ArrayList<AccountAdapter.AccountItem> hiddenItems;
    /**
     * Current login from the account database. A valid one is excluded from the quick-login list
     * so the player cannot switch to the account already in use.
     */
    private LoginInfo account;
    private AccountDao accountStore;

    public SwitchAccountFragment() {
        simpleMode = true;
        mode = AccountAdapter.AccountMode.NORMAL;
    }

    /**
     * Starts the login activity for one channel, passing the channel's numeric code.
     */
    private void startLogin(Activity activity, LoginType type, TransmissionData.LoginData loginData) {
        ActivityLauncher.launchLoginWithType(activity, type.getCode(), loginData);
    }


    /**
     * Builds the displayed name from the nickname and appends " (uid)" only in detailed mode when
     * the uid is non-empty and not "--". For example, nickname "Ann" with uid "123" gives "Ann
     * (123)". A null nickname leaves the name null. Confirming deletes by quickLoginKey, which
     * onRemove set just before, and cancelling does nothing.
     */
    private void showDeleteDialog(AccountResult account) {
        if (account == null) {
            return;
        }

        String name = null;
        if (account.nickname != null) {
            StringBuilder builder = new StringBuilder(account.nickname);
            if (!simpleMode && !TextUtils.isEmpty(account.uid) && !account.uid.equals("--")) {
                builder.append(" (");
                builder.append(account.uid);
                builder.append(")");
            }
            name = builder.toString();
        }
        DeleteWarningDialog.showDeleteWarning(activity, LoginType.fromCode(account.loginType), name,
                activity.getString(R.string.netease_mpay_oversea__quick_login_delete_warning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteQuickLoginInfo();
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }

    /**
     * Shows the error from a failed login. When the dialog completes with error code 10012, the
     * account last selected is removed from quick login. Any exception, such as a null error, is
     * swallowed, so no dialog appears.
     */
    private void showLoginFailure(LoginResultHandler.ErrorResult errorResult) {
        try {
            final ErrorInfo error = errorResult.error;
            Logger.log("Login Failed:" + error.code);
            DialogHelper.AlertDialogs.fromConfig(activity, errorResult.error, new DialogHelper.DialogCallback() {
                @Override
                public void onComplete() {
                    if (error.code == 10012) {
                        deleteQuickLoginInfo();
                    }
                }
            }).execute();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the grid view is missing; in that case close has already been
     * reported and createView must stop. When no channel passes the filters, close is also
     * reported, but false is returned, so the quick-login list is still built.
     */
    private boolean initChannelList(View content) {
        channelTips = (TextView) content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__select_login_channels_tips));
        channelTipsSecond = (TextView) content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__select_login_channels_tips_01));
        channelList = (RecyclerView) content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__login_channel_list));
        if (channelList == null) {
            uiHelper.handleResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
            return true;
        }

        ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> buttons = buildChannelItems();
        // Must be set here, before initQuickLogin runs, because the quick-login sizing depends on
        // it.
        landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);

        if (buttons.size() < 1) {
            uiHelper.handleResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
        } else {
            // Three columns in landscape and two in portrait. GridSpacingDecoration receives the
            // same span so the spacing lines up with the columns.
            int span = landscape ? 3 : 2;
            GridLayoutManager layoutManager = new GridLayoutManager(activity, span);
            channelList.setLayoutManager(layoutManager);
            int center = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__spacing_10));
            int edge = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__spacing_5));
            channelList.addItemDecoration(new GridSpacingDecoration(span, center, edge));
            channelList.setAdapter(new ChannelGridAdapter(activity, R.layout.netease_mpay_oversea__login_channel_item,
                    buttons, new ChannelGridAdapter.ChannelClickListener() {
                @Override
                public void onChannelClick(LoginType type) {
                    // Passes no extra data; the channel login runs under the switch-account mode.
                    TransmissionData.LoginData data = new TransmissionData.LoginData(accountScene, null);
                    startLogin(activity, type, data);
                }
            }));
        }
        return false;
    }

    /**
     * Reads the showRole setting, binds the quick-login views, loads the items, and wires the
     * adapter. Selecting an item starts a quick login for its uid. Removing an item opens the
     * delete dialog. Both actions first record the item's channel, uid and position for later use.
     */
    private void initQuickLogin(View content) {
        simpleMode = !(SdkManager.getSession().getLoginConfig().showRole);

        quickLoginEdit = content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__quick_login_edit));
        quickLoginTips = (TextView)content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__switch_quick_login_tips));
        quickLoginTitle = content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__quick_login_title));
        switchMore = content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__switch_more));
        switchMoreEmpty = content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__switch_more_empty));
        quickLoginList = (RecyclerView)content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__quick_login_list));

        // Must run before the adapter is built, because it creates the quickLoginItems list the
        // adapter receives and computes channelListMode for refreshViews.
        loadQuickLoginItems();

        quickLoginTitle.setVisibility(simpleMode ? View.GONE : View.VISIBLE);

        int spans;
        // Simple items sit two per row in landscape. Detailed items always take a full row.
        if (simpleMode) {
            spans = landscape ? 2 : 1;
        } else {
            spans = 1;
        }

        quickLoginAdapter = new AccountAdapter(activity, simpleMode ? R.layout.netease_mpay_oversea__switch_quick_login_item_simple : R.layout.netease_mpay_oversea__switch_quick_login_item, spans, false, quickLoginItems, new AccountAdapter.AccountListener() {
            @Override
            public void onSelect(int position, AccountResult account) {
                quickLoginChannel = account.loginType;
                quickLoginKey = account.uid;
                quickLoginPosition = position;

                TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.QUICK_LOGIN, account.uid, null);
                ActivityLauncher.launchMode30(activity, data);
            }

            @Override
            public void onRemove(int position, AccountResult account) {
                quickLoginChannel = account.loginType;
                quickLoginKey = account.uid;
                quickLoginPosition = position;
                showDeleteDialog(account);
            }
        });
        quickLoginList.setAdapter(quickLoginAdapter);
        final GridLayoutManager manager = new GridLayoutManager(activity, spans);
        quickLoginList.setLayoutManager(manager);

        quickLoginList.addItemDecoration(new DividerDecoration(activity, R.drawable.netease_mpay_oversea__usercenter_switch_line));
        if (landscape) {
            int spacing = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__margin_75));
            quickLoginList.addItemDecoration(new GridSpacingDecoration(spans, spacing, 0));
        }

        // Applies NORMAL-mode visibility, or the channel-only layout when loading found no usable
        // accounts.
        refreshViews();

        // Toggles editing. From NORMAL_ALL, tapping also enters the editor, and leaving the editor
        // later collapses the list back to visibleCount.
        quickLoginEdit.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                switch (mode) {
                    case EDITOR:
                        exitEditor();
                        break;
                    case NORMAL:
                    case NORMAL_ALL:
                        enterEditor();
                        break;
                }
            }
        });

    }

    /**
     * Reloads the login and quick-login store on every view creation, sets up the optional restore
     * button and the title, then builds the grid and the list in that order.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
        accountStore = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin();

        View content = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__switch, container, false);

        // When the page manager has a "restore_account" entry, the restore icon opens it with this
        // page's key as its page type. Otherwise the icon is hidden.
        final PageEntry target = pageManager.getEntry("restore_account");
        ImageView restore = (ImageView) content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_restore_account));
        if (target != null) {
            target.setPageType(pageEntry.key);
            restore.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    restoreAccount(target);
                }
            });
        } else {
            restore.setVisibility(View.GONE);
        }

        content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__switch_account_content)).setVisibility(View.VISIBLE);

        ((TextView)content.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_title))).setText(pageManager.getCurrentEntry().text);

        // A missing grid view means the layout cannot show this page, so the quick-login setup is
        // skipped.
        if (initChannelList(content)) {
            return content;
        }

        initQuickLogin(content);
        return content;
    }

    /**
     * A guest login must first pass the guest flow under a loading dialog. Only onProceed opens
     * the restore page, while cancel and error just dismiss the loading dialog, and error also
     * shows a dialog. Any other login, or none, opens the page directly.
     */
    private void restoreAccount(final PageEntry accountEntry) {
        if (account != null && LoginType.GUEST == account.loginType) {
            LoadingDialog.getInstance().show(activity);
            new GuestLoginHelper().start(activity, SdkManager.getInstance().getGameId(), loginData.loginType,
                    account, new GuestLoginHelper.LoginFlowListener() {
                        @Override
                        public void onCancel() {
                            LoadingDialog.getInstance().dismiss();
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            LoadingDialog.getInstance().dismiss();
                            if (activity != null && !activity.isFinishing()) {
                                DialogHelper.AlertDialogs.fromConfig(activity, error, new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onComplete() {

                                    }
                                }).execute();
                            }
                        }

                        @Override
                        public void onProceed() {
                            LoadingDialog.getInstance().dismiss();
                            pageManager.showEntry(accountEntry);
                        }
                    });
        } else {
            pageManager.showEntry(accountEntry);
        }
    }

    /**
     * Each case either returns after handling the result itself or breaks, and a break forwards
     * the raw intent to the page callback at the end. In every case a LoginSuccessResult whose
     * resultCode is not 102 opens the page PageFactory names for that status instead of
     * forwarding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Channel-login results. A null result is ignored. LOGOUT is reported as a bind-user
            // logout carrying the same error, and CANCEL shows the failure dialog. Any other
            // non-success type is dropped.
            case 27: {
                LoginResultHandler.LoginResult2 result = uiHelper.getResult(data);
                if (result == null) {
                    return;
                } else if (LoginResultHandler.ResultType.LOGOUT == result.type) {
                    // The cast assumes a LOGOUT result for this request is an ErrorResult.
                    uiHelper.handleResult(new LoginResultHandler.LogoutResult(LoginMode.BIND_USER, ((LoginResultHandler.ErrorResult) result).error), loginData.getCallback());
                    return;
                } else if (LoginResultHandler.ResultType.CANCEL == result.type) {
                    showLoginFailure((LoginResultHandler.ErrorResult) result);
                    return;
                } else if (LoginResultHandler.ResultType.LOGIN_SUCCESS != result.type) {
                    return;
                }

                if (result instanceof LoginResultHandler.LoginSuccessResult) {
                    int minorStatus = ((LoginResultHandler.LoginSuccessResult) result).resultCode;
                    if (minorStatus != 102) {
                        ActivityLauncher.launchNavContent(activity, PageFactory.pageName(minorStatus), new TransmissionData.LoginData(result.loginType, null));
                        return;
                    }
                }
                break;
            }
            // A LOGOUT with error code 101 clears the stored login and is then forwarded, while
            // other logout codes are dropped. Success is handled as in the other cases, and any
            // other result is dropped.
            case 33: {

                LoginResultHandler.LoginResult2 result = uiHelper.getResult(data);
                if (result != null && LoginResultHandler.ResultType.LOGOUT == result.type) {
                    if (((LoginResultHandler.LogoutResult) result).error.code != 101) {
                        return;
                    }
                    // Clearing the stored login here comes before handleResultIntent forwards the
                    // result at the end of the method.
                    new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().logout();
                } else if (result instanceof LoginResultHandler.LoginSuccessResult) {
                    int minorStatus = ((LoginResultHandler.LoginSuccessResult) result).resultCode;
                    if (minorStatus != 102) {
                        ActivityLauncher.launchNavContent(activity, PageFactory.pageName(minorStatus), new TransmissionData.LoginData(result.loginType, null));
                        return;
                    }
                } else {
                    return;
                }
                break;
            }
            // Quick-login results. CANCEL with an ErrorResult shows the failure dialog, so code
            // 10012 removes the entry. LOGOUT chooses one of three follow-ups, and success falls
            // through to the shared handling.
            case 30: {

                LoginResultHandler.LoginResult2 result = uiHelper.getResult(data);
                if (result != null && LoginResultHandler.ResultType.CANCEL == result.type) {
                    if (!(result instanceof LoginResultHandler.ErrorResult)) {
                        return;
                    }
                    LoginResultHandler.ErrorResult errorResult = (LoginResultHandler.ErrorResult) result;
                    showLoginFailure(errorResult);
                    return;
                } else if (result != null && LoginResultHandler.ResultType.LOGOUT == result.type) {
                    // Both guided branches need the channel remembered by onSelect to be known.
                    LoginType type = LoginType.fromCode(quickLoginChannel);
                    // A quick login that logged out is retried in guide mode with the result
                    // message, provided the remembered channel is allowed and enabled.
                    if (type != LoginType.UNKNOWN && result.loginType == LoginMode.QUICK_LOGIN
                            && SdkManager.getInstance().isChannelAllowed(quickLoginChannel)
                            && SdkManager.getSession().isChannelEnabled(type)) {
                        TransmissionData.LoginData data1 = new TransmissionData.LoginData(LoginMode.QUICK_LOGIN_GUIDE, result.message, null);
                        ActivityLauncher.launchMode30(activity, data1);
                    } else if (type != LoginType.UNKNOWN && result.loginType == LoginMode.QUICK_LOGIN_GUIDE
                            && SdkManager.getInstance().isChannelAllowed(((LoginResultHandler.LogoutResult) result).errorCode)
                            && SdkManager.getSession().isChannelEnabled(LoginType.fromCode(((LoginResultHandler.LogoutResult) result).errorCode))) {
                        // In guide mode the logout's errorCode is used as the channel code for a
                        // direct channel login, again only when that channel is allowed and
                        // enabled.
                        ActivityLauncher.launchLoginWithType(activity, ((LoginResultHandler.LogoutResult) result).errorCode,
                                new TransmissionData.LoginData(LoginMode.QUICK_LOGIN_GUIDE, result.message, null));
                    } else {
                        // Otherwise the error is forced to show as a dialog. Any failure here,
                        // such as the result not being an ErrorResult, is swallowed.
                        try {
                            ((LoginResultHandler.ErrorResult) result).error.alerter = AlertMode.DIALOG;
                            DialogHelper.AlertDialogs.fromConfig(activity, ((LoginResultHandler.ErrorResult) result).error, null).execute();
                        } catch (Exception e) {
                        }
                    }
                    return;
                } else if (result != null && LoginResultHandler.ResultType.LOGIN_SUCCESS == result.type) {
                    if (result instanceof LoginResultHandler.LoginSuccessResult) {
                        int minorStatus = ((LoginResultHandler.LoginSuccessResult) result).resultCode;
                        if (minorStatus != 102) {
                            ActivityLauncher.launchNavContent(activity, PageFactory.pageName(minorStatus), new TransmissionData.LoginData(result.loginType, null));
                            return;
                        }
                    }
                } else {
                    return;
                }
                break;
            }
            default:
                return;
        }
        // Reached only through a break, and forwards the raw result intent to the page callback.
        uiHelper.handleResultIntent(data, loginData.getCallback());
    }

    /**
     * Reloads the login and the store so the next createView sees fresh data, and leaves editor
     * mode. The lists themselves are not rebuilt here.
     */
    @Override
    public void onHide() {
        account = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
        accountStore = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin();
        exitEditor();
    }

    /**
     * Does nothing if already editing. It moves every hidden item back into the visible list so
     * any account can be removed, marks each item with the editor mode, and then switches the
     * surrounding views.
     */
    private void enterEditor() {

        if (mode == AccountAdapter.AccountMode.EDITOR) {
            return;
        }

        mode = AccountAdapter.AccountMode.EDITOR;

        if (!hiddenItems.isEmpty()) {
            quickLoginItems.addAll(hiddenItems);
            hiddenItems.clear();
        }
        for(AccountAdapter.AccountItem item: quickLoginItems) {
            item.mode = mode;
        }
        updateEditorViews();
        quickLoginAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing in NORMAL. Because mode starts as NORMAL, onHide before the list exists also
     * returns here without touching the lists. From EDITOR or NORMAL_ALL it trims the list back to
     * visibleCount.
     */
    private void exitEditor() {

        if (mode == AccountAdapter.AccountMode.NORMAL) {
            return;
        }

        mode = AccountAdapter.AccountMode.NORMAL;

        for(AccountAdapter.AccountItem item: quickLoginItems) {
            item.mode = mode;
        }

        // For example, with visibleCount 3 and 5 items, the last 2 move to hiddenItems and
        // shownCount becomes 3. With 2 items, shownCount becomes 2 and nothing is hidden.
        final int itemSize = quickLoginItems.size();
        if (itemSize > visibleCount) {
            shownCount = visibleCount;
            hiddenItems.clear();
            hiddenItems.addAll(quickLoginItems.subList(visibleCount, itemSize));
            quickLoginItems.removeAll(hiddenItems);
        } else {
            shownCount = itemSize;
            hiddenItems.clear();
        }

        refreshViews();
        quickLoginAdapter.notifyDataSetChanged();

    }

    /**
     * The mode is set before hideMoreButton runs, because that method acts only in NORMAL_ALL.
     */
    private void expandHiddenItems() {
        if (mode == AccountAdapter.AccountMode.NORMAL_ALL) {
            return;
        }

        mode = AccountAdapter.AccountMode.NORMAL_ALL;

        quickLoginItems.addAll(hiddenItems);
        hiddenItems.clear();

        hideMoreButton();

        quickLoginAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists from the store in key order. Missing, deleted and non-quick-login
     * accounts are skipped, and so is the current valid login. The first visibleCount eligible
     * accounts are shown and the rest are hidden. For example, in portrait with 5 eligible
     * accounts, 3 are shown and 2 are hidden.
     */
    private void loadQuickLoginItems() {
        quickLoginItems = new ArrayList<>();
        hiddenItems = new ArrayList<>();

        visibleCount = landscape ? (simpleMode ? 4 : 2) : 3;

        for(String key: accountStore.getAccountKeys()) {
            AccountResult storedAccount = accountStore.find(key);
            if (storedAccount == null || storedAccount.isDeleted() || !storedAccount.quickLogin) {
                continue;
            }
            if (account != null && account.isValid() && storedAccount.uid.equals(account.uid)) {
                continue;
            }
            AccountAdapter.AccountItem item = new AccountAdapter.AccountItem();
            // Marks the current login as selected when it does not need verification and its uid
            // matches.
            item.selected = account != null && !account.isNeedVerify() && account.uid.equals(storedAccount.uid);
            item.enabled = simpleMode;
            item.loginType = LoginType.fromCode(storedAccount.loginType);
            item.account = storedAccount;
            if (shownCount >= visibleCount) {
                hiddenItems.add(item);
            } else {
                quickLoginItems.add(item);
                // Keeps shownCount equal to min(list size, visibleCount), so the next item goes to
                // hiddenItems once the cap is reached.
                shownCount = quickLoginItems.size() > visibleCount ? visibleCount : quickLoginItems.size();
            }
        }

        // The page falls back to channels only when the store cannot quick login, the login config
        // disables it, or no account is left to show.
        channelListMode = !accountStore.canQuickLogin()
                || !SdkManager.getSession().getLoginConfig().enabled
                || quickLoginItems.isEmpty();
    }

    private void hideMoreButton() {
        if (mode != AccountAdapter.AccountMode.NORMAL_ALL) {
            return;
        }
        switchMore.setVisibility(View.GONE);
    }

    /**
     * Recomputes the fallback after a deletion. When no account is left, the mode is forced to
     * NORMAL even from the editor, so refreshViews (which acts only in NORMAL) can switch to the
     * channel-only layout. In EDITOR with accounts still present, refreshViews returns at once and
     * the editor views stay.
     */
    private void refreshMode() {

        // make sure has accounts to switch with
        channelListMode = !accountStore.canQuickLogin()
                || !SdkManager.getSession().getLoginConfig().enabled
                || quickLoginItems.isEmpty();

        if (channelListMode) {
            mode = AccountAdapter.AccountMode.NORMAL;
        }

        if (mode == AccountAdapter.AccountMode.NORMAL_ALL) {
            hideMoreButton();
        } else {
            refreshViews();
        }
    }

    /**
     * Acts only in NORMAL. In channel-only mode it hides the quick-login views and shows the
     * configured switch description, if any, on the second tip. Otherwise it shows "more" when
     * items are hidden, picks which channel tip to show, and resets the edit control.
     */
    private void refreshViews() {
        if (mode != AccountAdapter.AccountMode.NORMAL) {
            return;
        }

        GameConfig2.TextConfig textConfig = SdkManager.getSession().getTextConfig();
        if (channelListMode) {
            hideAllViews();

            if (textConfig != null && !TextUtils.isEmpty(textConfig.switchAccountDescription)) {
                channelTipsSecond.setText(textConfig.switchAccountDescription);
                channelTipsSecond.setVisibility(View.VISIBLE);
            } else {
                channelTipsSecond.setVisibility(View.GONE);
            }

            channelTips.setVisibility(View.GONE);
        } else {
            if (hiddenItems != null && !hiddenItems.isEmpty()) {
                switchMore.setVisibility(View.VISIBLE);
                switchMore.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View v) {
                        expandHiddenItems();
                    }
                });
            } else {
                switchMore.setVisibility(View.GONE);
            }

            TextView tipView;
            // A configured "other accounts" text goes on the first tip and hides the second.
            // Without it, the first tip is hidden instead.
            if (textConfig != null && !TextUtils.isEmpty(textConfig.switchOtherAccounts)) {
                channelTips.setText(textConfig.switchOtherAccounts);
                channelTips.setVisibility(View.VISIBLE);
                tipView = channelTipsSecond;
            } else {
                tipView = channelTips;
            }
            tipView.setVisibility(View.GONE);

            if (textConfig != null && !TextUtils.isEmpty(textConfig.switchRecentAccounts)) {
                quickLoginTips.setText(textConfig.switchRecentAccounts);
                quickLoginTips.setVisibility(View.VISIBLE);
            } else {
                quickLoginTips.setVisibility(View.GONE);
            }

            TextView editIcon = (TextView)quickLoginEdit.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__quick_login_edit_icon));
            TextView editText = (TextView)quickLoginEdit.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__quick_login_edit_text));

            editIcon.setVisibility(View.VISIBLE);
            editText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login_editor));
        }
        // Always restores the grid that updateEditorViews hid.
        channelList.setVisibility(View.VISIBLE);
    }

    /**
     * Hides "more", the grid and its first tip, and turns the edit control into a label-only
     * completion button.
     */
    private void updateEditorViews() {
        if (mode != AccountAdapter.AccountMode.EDITOR) {
            return;
        }

        switchMore.setVisibility(View.GONE);
        channelList.setVisibility(View.GONE);
        channelTips.setVisibility(View.GONE);

        TextView editIcon = (TextView)quickLoginEdit.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__quick_login_edit_icon));
        TextView editText = (TextView)quickLoginEdit.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__quick_login_edit_text));

        editIcon.setVisibility(View.GONE);
        editText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login_complete));
    }

    /**
     * Hides only the quick-login views; the channel grid and its tips are handled by refreshViews.
     */
    private void hideAllViews() {
        quickLoginEdit.setVisibility(View.GONE);
        quickLoginTips.setVisibility(View.GONE);
        switchMore.setVisibility(View.GONE);
        switchMoreEmpty.setVisibility(View.GONE);
        quickLoginTitle.setVisibility(View.GONE);
        quickLoginList.setVisibility(View.GONE);
    }

    /**
     * Keeps enabled, known channels. WeChat and VK are kept only when their app is installed, and
     * guest is dropped when settings hide it. Steam and PSN need a non-empty label from the
     * session. INHERIT needs a non-empty migrate URL, built from the stored device id (an empty
     * string when there is no device info) and the router URL. That label or URL is attached to
     * the button.
     */
    private ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> buildChannelItems() {
        ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> buttonList = new ArrayList<>();
        for(GameConfig2.LoginChannel channel : SdkManager.getSession().getChannelItems()) {
            LoginType type = channel.channelType;
            if (!channel.enabled || LoginType.UNKNOWN == type) {
                continue;
            }
            if (LoginType.WECHAT == type && !SdkAvailability.isWechatInstalled(activity)) {
                continue;
            }
            if (LoginType.VK == type && !SdkAvailability.isVkInstalled(activity)) {
                continue;
            }
            if (LoginType.GUEST == type && SdkManager.getSettings().hiddenGuest) {
                continue;
            }

            LoginButtonFactory.ButtonLabel buttonLabel;
            if (type == LoginType.STEAM) {
                String steamId = SdkManager.getSession().getSteamLabel();
                if (TextUtils.isEmpty(steamId)) {
                    continue;
                }
                buttonLabel = new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(activity, LoginType.STEAM, false), steamId);
            } else if (type == LoginType.PSN) {
                String psnId = SdkManager.getSession().getPsnLabel();
                if (TextUtils.isEmpty(psnId)) {
                    continue;
                }
                buttonLabel = new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(activity, LoginType.PSN, false), psnId);
            } else if (type == LoginType.INHERIT) {
                AccountDatabase accountDatabase = new AccountDatabase(activity, SdkManager.getInstance().getGameId());
                AuthInfo authInfo = accountDatabase.getDevice().getDeviceInfo();
                String migrateLoginUrl = MigrateLoginRequest.migrateLogin(activity, SdkManager.getInstance().getGameId(),
                        authInfo != null ? authInfo.deviceId : "", SdkManager.getRouter().getUrl(LoginType.INHERIT));
                if (TextUtils.isEmpty(migrateLoginUrl)) {
                    continue;
                }
                buttonLabel = new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(activity, LoginType.INHERIT, false), migrateLoginUrl);
            } else {
                buttonLabel = new LoginButtonFactory.ButtonLabel(LoginButtonFactory.buttonFor(activity, type, false));
            }
            buttonList.add(new LoginButtonFactory(type, buttonLabel));
        }
        return buttonList;
    }

    /**
     * Deletes the stored entry for quickLoginKey and removes items with that uid from the visible
     * list. It then moves the first hidden item up, so 3 shown and 2 hidden become 3 shown and 1
     * hidden. Finally it recomputes the mode and views.
     */
    private void deleteQuickLoginInfo() {
        Logger.log("deleteQuickLoginInfo, key:" + quickLoginKey);

        new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().delete(quickLoginKey);

        {
            Iterator<AccountAdapter.AccountItem> iterator = quickLoginItems.iterator();
            while (iterator.hasNext()) {
                AccountAdapter.AccountItem item = iterator.next();
                if (item.account != null && item.account.uid.equals(quickLoginKey)) {
                    iterator.remove();
                }
            }
        }

        // Promotes one item per deletion, which keeps the visible count at the cap while hidden
        // items remain.
        if (hiddenItems != null && !hiddenItems.isEmpty()) {
            quickLoginItems.add(hiddenItems.remove(0));
        }

        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }

        refreshMode();
    }
}
