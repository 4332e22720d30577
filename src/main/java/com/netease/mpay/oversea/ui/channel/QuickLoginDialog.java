/*
 * Shows a dialog listing the saved quick-login accounts of the current game and lets the player
 * log in with one, or switch to edit mode and delete entries. Builder.build creates the fragment
 * through setup, onAttach records the context, and onCreateView loads the current login and the
 * quick-login store before initViews builds the list from them. Row taps record the account in
 * lastLoginType and lastLoginUid and hand it to the LoginActionListener; onActivityResult later
 * reads those fields to drop an entry or reroute a logout. Closing by back button, outside tap or
 * the back view reports onCancel to the listener.
 */
package com.netease.mpay.oversea.ui.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.OverseaLoginActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.adapter.AccountAdapter;
import com.netease.mpay.oversea.ui.adapter.DividerDecoration;
import com.netease.mpay.oversea.ui.adapter.GridSpacingDecoration;
import com.netease.mpay.oversea.widget.DeleteWarningDialog;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickLoginDialog extends DialogFragment {
    private final static String TAG = "c";

    private SkinManager resourceHelper;
    private OverseaLoginActivity.LoginActionListener callback;
    private LoginInfo accountInfo;

    /**
     * True when the session config hides roles; it picks the compact row layout, hides the title
     * region, drops nicknames from the delete prompt and allows two columns in landscape.
     */
    private boolean simpleMode = false;
    /**
     * Shared by all rows: the edit toggle writes it into each AccountItem.mode before refreshing
     * the adapter.
     */
    private AccountAdapter.AccountMode editMode = AccountAdapter.AccountMode.NORMAL;
    private AccountDao accountStore;
    private Context context;
    private Activity activity;
    private LoginResultHandler loginHelper;
    /**
     * Last account tapped or chosen for removal, UNKNOWN and null until then; onActivityResult
     * uses them after the login activity returns.
     */
    private int lastLoginType = LoginType.UNKNOWN.getCode();
    private String lastLoginUid = null;

    protected TransmissionData.LoginData loginData;

    private final static LoginMode loginType = LoginMode.QUICK_LOGIN;

    AccountAdapter adapter;
    ArrayList<AccountAdapter.AccountItem> loginItems;

    /**
     * The no-argument constructor lets the framework recreate the fragment, in which case the
     * fields set by setup keep their defaults.
     */
    public QuickLoginDialog() {

    }

    /**
     * Private, so callers go through Builder; also creates the LoginResultHandler bound to the
     * given activity.
     */
    private QuickLoginDialog setup(Activity activity, OverseaLoginActivity.LoginActionListener callback, TransmissionData.LoginData loginData) {
        this.callback = callback;
        this.activity = activity;
        this.loginHelper = new LoginResultHandler(activity);
        this.loginData = loginData;
        return this;
    }

    /**
     * dismiss() does not trigger onCancel, so the listener is told explicitly here.
     */
    private void dismissWithCallback() {
        dismiss();
        if (null != callback) {
            callback.onCancel();
        }
    }

    /**
     * The label is the account name, plus the nickname in parentheses only outside simple mode and
     * when the nickname is neither empty nor "--"; for example name "abc" with nickname "Hero"
     * shows "abc (Hero)". Confirming deletes by uid, cancel does nothing.
     */
    private void confirmDelete(final AccountResult account) {
        if (null == account) {
            return;
        }

        StringBuilder name = new StringBuilder();
        name.append(account.accountName);
        if (!simpleMode && !TextUtils.isEmpty(account.nickname) && !account.nickname.equals("--")) {
            name.append(" (");
            name.append(account.nickname);
            name.append(")");
        }

        // Uses the context field from onAttach, cast to Activity for the warning dialog.
        DeleteWarningDialog.showDeleteWarning((Activity) context, LoginType.fromCode(account.loginType), name.toString(),
                context.getString(R.string.netease_mpay_oversea__quick_login_delete_warning), context.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteQuickLogin(account.uid);
                    }
                }, context.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Deletes by uid from a freshly opened quick-login store, then removes every row whose account
     * has that uid, so the list matches storage without reloading.
     */
    private void deleteQuickLogin(String key) {
        Logger.log("deleteQuickLoginInfo, key:" + key);
        AccountDatabase database = new AccountDatabase(context, SdkManager.getInstance().getGameId());
        AccountDao dao = database.getQuickLogin();
        dao.delete(key);
        Iterator<AccountAdapter.AccountItem> accountList = loginItems.iterator();
        while (accountList.hasNext()) {
            AccountAdapter.AccountItem item = accountList.next();
            if (null != item.account && item.account.uid.equals(key)) {
                accountList.remove();
            }
        }
        if (null != adapter){
            adapter.notifyDataSetChanged();
        }
        // With no accounts left the dialog closes as a cancel.
        if (loginItems.isEmpty()){
            dismissWithCallback();
        }
    }

    /**
     * Must run after onCreateView has set resourceHelper, accountInfo and accountStore; returns
     * early when there is no view or context.
     */
    public void initViews(View view) {
        if (null == view) {
            return;
        }
        Context context = view.getContext();
        if (null == context) {
            return;
        }

        boolean showTitle = SdkManager.getSession().getQuickLoginConfig().showRole;
        simpleMode = !showTitle;

        RecyclerView list = view.findViewById(resourceHelper.toSkinId(R.id.netease_mpay_oversea__quick_login_list));
        View titleRegion = view.findViewById(resourceHelper.toSkinId(R.id.netease_mpay_oversea__title_region));
        titleRegion.setVisibility(simpleMode ? View.GONE : View.VISIBLE);

        boolean landscape = isLandscape(context);

        View quickLoginBack = view.findViewById(resourceHelper.toSkinId(R.id.netease_mpay_oversea__back));
        quickLoginBack.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                dismissWithCallback();
            }
        });

        // Rows follow the store's key order.
        loginItems = new ArrayList<>();
        List<String> accountList = accountStore.getAccountKeys();

        // Skips deleted entries, entries not marked for quick login, and the account that is
        // currently logged in with valid info.
        for (String key : accountList) {
            AccountResult item = accountStore.find(key);
            if (null != item) {
                if (item.isDeleted()) {
                    continue;
                }
                if (!item.quickLogin) {
                    continue;
                }
                if (accountInfo != null && accountInfo.isValid() && item.uid.equals(accountInfo.uid)) {
                    continue;
                }
                AccountAdapter.AccountItem dataItem = new AccountAdapter.AccountItem();
                // Because a valid matching login was skipped above, this is true only for the uid
                // of a current login that is not valid yet needs no verification.
                dataItem.selected = accountInfo != null && !accountInfo.isNeedVerify() && accountInfo.uid.equals(item.uid);
                dataItem.loginType = LoginType.fromCode(item.loginType);
                dataItem.account = item;
                loginItems.add(dataItem);
            }
        }

        DividerDecoration decoration = new DividerDecoration(this.context, R.drawable.netease_mpay_oversea__login_popup_line);
        list.addItemDecoration(decoration);

        // Two columns only for simple rows in landscape; landscape with roles shown gives 1, and
        // portrait always gives 1.
        int spanCount = simpleMode && landscape ? 2 : 1;
        // Landscape adds a GridSpacingDecoration built from the span count and the margin_85
        // dimension in pixels.
        if (landscape) {
            int offset = context.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__margin_85));
            GridSpacingDecoration spacingItemDecoration = new GridSpacingDecoration(spanCount, offset, 0);
            list.addItemDecoration(spacingItemDecoration);
        }

        // Both callbacks record the account first so a later activity result can refer to it.
        adapter = new AccountAdapter(this.context,
                simpleMode ? R.layout.netease_mpay_oversea__channel_quick_login_item_simple : R.layout.netease_mpay_oversea__channel_quick_login_item,
                spanCount, true, loginItems, new AccountAdapter.AccountListener() {
            @Override
            public void onSelect(int index, AccountResult item) {
                lastLoginType = item.loginType;
                lastLoginUid = item.uid;
                if (null != callback) {
                    callback.onQuickLogin(item);
                }
            }

            @Override
            public void onRemove(int index, AccountResult item) {
                lastLoginType = item.loginType;
                lastLoginUid = item.uid;
                confirmDelete(item);
            }
        });
        list.setAdapter(adapter);
        list.setLayoutManager(new GridLayoutManager(this.context, spanCount));

        final TextView editIcon = view.findViewById(resourceHelper.toSkinId(R.id.netease_mpay_oversea__quick_login_edit_icon));
        final TextView editText = view.findViewById(resourceHelper.toSkinId(R.id.netease_mpay_oversea__quick_login_edit_text));
        View quickLoginEdit = view.findViewById(resourceHelper.toSkinId(R.id.netease_mpay_oversea__quick_login_edit));
        quickLoginEdit.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Flips between NORMAL and EDITOR: the icon shows only in NORMAL, and the label
                // offers the opposite action.
                switch (editMode) {
                    case EDITOR:
                        editMode = AccountAdapter.AccountMode.NORMAL;
                        editIcon.setVisibility(View.VISIBLE);
                        editText.setText(QuickLoginDialog.this.context.getString(R.string.netease_mpay_oversea__quick_login_editor));
                        for (AccountAdapter.AccountItem item : loginItems) {
                            item.mode = editMode;
                        }
                        break;
                    case NORMAL:
                        editMode = AccountAdapter.AccountMode.EDITOR;
                        editIcon.setVisibility(View.GONE);
                        editText.setText(QuickLoginDialog.this.context.getString(R.string.netease_mpay_oversea__quick_login_complete));
                        for (AccountAdapter.AccountItem item : loginItems) {
                            item.mode = editMode;
                        }
                        break;
                }
                // One full refresh redraws each row in its new mode.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Only request codes 27 and 30 are handled; any other code, a null result, or a result type
     * with no branch is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 27: an error cancel shows the configured alert, a plain cancel is silent, and a
        // success is forwarded with the LoginData callback.
        if (27 == requestCode) {
            final LoginResultHandler.LoginResult2 result = loginHelper.getResult(data);
            if (null != result && LoginResultHandler.ResultType.CANCEL == result.type) {
                if (result instanceof LoginResultHandler.ErrorResult) {
                    final ErrorInfo errorInfo = ((LoginResultHandler.ErrorResult) result).error;
                    Logger.log("Login Failed:" + errorInfo.code);
                    DialogHelper.AlertDialogs.fromConfig(activity, errorInfo, new DialogHelper.DialogCallback() {
                        @Override
                        public void onComplete() {
                            // error 10012 drops the stored quick login entry
                            if (errorInfo.code == 10012) {
                                deleteQuickLogin(lastLoginUid);
                            }
                        }
                    })
                            .execute();
                }
                // Returns after any cancel so the success branch is not checked.
                return;
            }

            if (null != result && LoginResultHandler.ResultType.LOGIN_SUCCESS == result.type) {
                loginHelper.handleResultIntent(data, loginData.getCallback());
                return;
            }
        } else if (30 == requestCode) {
            final LoginResultHandler.LoginResult2 result = loginHelper.getResult(data);
            if (null != result && LoginResultHandler.ResultType.CANCEL == result.type) {
                if (result instanceof LoginResultHandler.ErrorResult) {
                    final ErrorInfo errorInfo = ((LoginResultHandler.ErrorResult) result).error;
                    Logger.log("Login Failed:" + errorInfo.code);
                    DialogHelper.AlertDialogs.fromConfig(activity, errorInfo, new DialogHelper.DialogCallback() {
                        @Override
                        public void onComplete() {
                            // error 10012 drops the stored quick login entry
                            if (errorInfo.code == 10012) {
                                deleteQuickLogin(lastLoginUid);
                            }
                        }
                    }).execute();
                }
                return;
            }

            // Logout rerouting depends on which mode produced the result and on the channel being
            // allowed by SdkManager and enabled in the session.
            if (null != result && LoginResultHandler.ResultType.LOGOUT == result.type) {
                LoginType loginType = LoginType.fromCode(lastLoginType);
                // From QUICK_LOGIN with the last tapped channel usable, reopen through
                // launchMode30 in QUICK_LOGIN_GUIDE mode carrying the result message.
                if (LoginType.UNKNOWN != loginType && LoginMode.QUICK_LOGIN == result.loginType
                        && SdkManager.getInstance().isChannelAllowed(lastLoginType) && SdkManager.getSession().isChannelEnabled(loginType)) {
                    ActivityLauncher.launchMode30(activity, new TransmissionData.LoginData(
                            LoginMode.QUICK_LOGIN_GUIDE, result.message, null));
                    return;
                } else if (LoginType.UNKNOWN != loginType && LoginMode.QUICK_LOGIN_GUIDE == result.loginType) {
                    LoginResultHandler.LogoutResult quickLoginGuideResult = (LoginResultHandler.LogoutResult) result;
                    if (SdkManager.getInstance().isChannelAllowed(quickLoginGuideResult.errorCode)
                            && SdkManager.getSession().isChannelEnabled(LoginType.fromCode(quickLoginGuideResult.errorCode))) {
                        ActivityLauncher.launchLoginWithType(activity, quickLoginGuideResult.errorCode, new TransmissionData.LoginData(
                                LoginMode.QUICK_LOGIN_GUIDE, result.message, null));
                        return;
                    }
                }

                // Otherwise the error is forced to show as a dialog; if the result is not an
                // ErrorResult the cast throws, the exception is caught, and nothing is shown.
                try {
                    ((LoginResultHandler.ErrorResult) result).error.alerter = AlertMode.DIALOG;
                    DialogHelper.AlertDialogs.fromConfig(activity, ((LoginResultHandler.ErrorResult) result).error, null).execute();
                } catch (Exception ignored) {

                }
                return;
            }

            if (null != result && LoginResultHandler.ResultType.LOGIN_SUCCESS == result.type) {
                loginHelper.handleResultIntent(data, loginData.getCallback());
                return;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflation, the account stores and the delete dialog.
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != callback) {
            callback.onCancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resourceHelper = SkinManager.getInstance();
        // The current login and the quick-login store are read here, before initViews, which
        // filters the rows with them.
        accountInfo = new AccountDatabase(this.context, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
        accountStore = new AccountDatabase(this.context, SdkManager.getInstance().getGameId()).getQuickLogin();

        View root = SkinManager.getInstance().inflate(this.context, R.layout.netease_mpay_oversea__channel_quick_login, container, false);
        initViews(root);

        Dialog dialog = getDialog();
        final Window window = dialog != null ? dialog.getWindow() : null;
        if (null != window) {
            // Transparent background, a light 0.1 dim, no decor padding, centered at full width
            // with height from content, then fullscreen flags.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setDimAmount(0.1f);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            WindowUtils.setFullscreenFlags(window);
        }
        return root;
    }

    @Override
    public void onStart() {
        // The window is made non-focusable before super.onStart() shows it; fullscreen flags are
        // applied and focus restored afterwards.
        Dialog dialog = getDialog();
        if(null != dialog) {
            WindowUtils.setNotFocusable(dialog.getWindow());
        }
        super.onStart();
        if(null != dialog) {
            WindowUtils.setFullscreenFlags(dialog.getWindow());
            WindowUtils.clearNotFocusable(dialog.getWindow());
        }
    }

    /**
     * Unset fields reach setup as null; with a null callback, row taps and cancels notify no one.
     */
    public static class Builder {
        private Activity activity;
        private OverseaLoginActivity.LoginActionListener callback;
        private TransmissionData.LoginData loginData;


        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setLoginData(TransmissionData.LoginData loginData) {
            this.loginData = loginData;
            return this;
        }

        public Builder setCallback(OverseaLoginActivity.LoginActionListener callback) {
            this.callback = callback;
            return this;
        }

        public QuickLoginDialog build() {
            return new QuickLoginDialog().setup(activity, callback, loginData);
        }
    }
}
