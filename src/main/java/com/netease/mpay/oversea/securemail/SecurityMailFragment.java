/*
 * Builds the security-mail home page and runs the action behind each of its entries. createView
 * reads the current login from AccountDatabase into userInfo and shows the bound address when
 * there is one. It then fills a one-column list with two entries: edit or set the mail, plus
 * retrieve an account. Each entry's select listener routes it: edit goes through startBindFlow,
 * which sends a MailActionTask and opens the page only on success; retrieve goes through
 * startGuestFlow; setting opens directly through navigateTo. The flows read userInfo and the
 * inherited loginData, so createView must have run before any entry is selected.
 */
package com.netease.mpay.oversea.securemail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.netease.mpay.oversea.ui.GuestLoginHelper;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.adapter.GridSpacingDecoration;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageEntry;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SecurityMailFragment extends BasePage {
    private RecyclerView itemList;
    private SecurityMailEntryAdapter adapter;

    /**
     * Snapshot of the current login taken in createView. It is null when no account is logged in,
     * which is why the flows check it before reading uid, token or login type.
     */
    private LoginInfo userInfo;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is read once per view creation. The page therefore shows the stored login as it was
        // at that moment and is not refreshed when a mail action later changes it.
        userInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getCurrentLoginInfo();

        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_home, container, false);

        ImageView back = view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_back));
        back.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Back is handled through the page manager by refreshing its current page rather
                // than by a separate back action.
                pageManager.refreshCurrent();
            }
        });

        TextView titleBar = view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_title));
        titleBar.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail));

        TextView currentMail = view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__safe_mail));

        ArrayList<PageEntry> list = new ArrayList<>();
        // Only a logged-in user with a non-empty security email gets the edit entry and the
        // current-address line. In every other case the line is hidden and the setting entry is
        // offered, so the list always holds exactly two entries.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.securityEmail)) {
            currentMail.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_current, userInfo.securityEmail));
            list.add(SecurityMailItems.createEditEntry(activity, loginData, new PageEntry.SelectListener() {
                @Override
                public void onSelect(PageEntry pageEntry) {
                    // loginData is rebuilt with the current security email as its account, keeping
                    // the login type and callback, so later steps that read loginData.account see
                    // that address. The edit entry is only created when userInfo is non-null, so
                    // no null check is needed here.
                    loginData = new TransmissionData.LoginData(loginData.loginType, userInfo.securityEmail, loginData.getCallback());

                    startBindFlow(pageEntry);
                }
            }));
        } else {
            currentMail.setVisibility(View.GONE);

            list.add(SecurityMailItems.createSettingEntry(activity, loginData, new PageEntry.SelectListener() {
                @Override
                public void onSelect(PageEntry pageEntry) {
                    navigateTo(pageEntry);
                }
            }));
        }
        list.add(SecurityMailItems.createRetrieveEntry(activity, loginData, new PageEntry.SelectListener() {
            @Override
            public void onSelect(PageEntry pageEntry) {
                startGuestFlow(pageEntry);
            }
        }));

        itemList = view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__safe_mail_items));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        itemList.setLayoutManager(layoutManager);
        // One column, with the same padding gap used horizontally and vertically between entries.
        int gap = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__padding_4));
        itemList.addItemDecoration(new GridSpacingDecoration(1, gap, gap));

        adapter = new SecurityMailEntryAdapter(activity, list);
        itemList.setAdapter(adapter);

        return view;
    }

    /**
     * Guest logins must first pass GuestLoginHelper before the retrieve page opens; any other
     * login type, or no login at all, opens the page at once. The loading dialog is dismissed on
     * every outcome. A cancel leaves the user on this page, and an error is shown only while the
     * activity is still alive.
     */
    private void startGuestFlow(PageEntry pageEntry) {
        if (userInfo != null && LoginType.GUEST == userInfo.loginType) {
            LoadingDialog.getInstance().show(activity);

            GuestLoginHelper guestLoginHelper = new GuestLoginHelper();
            guestLoginHelper.start(activity, SdkManager.getInstance().getGameId(), loginData.loginType, userInfo, new GuestLoginHelper.LoginFlowListener() {
                @Override
                public void onCancel() {
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LoadingDialog.getInstance().dismiss();

                    // Skips the dialog when the activity is gone or finishing, since a dialog
                    // cannot be shown on it.
                    if (null == activity || activity.isFinishing()) {
                        return;
                    }

                    DialogHelper.AlertDialogs.fromConfig(activity, errorInfo, new DialogHelper.DialogCallback() {
                        @Override
                        public void onComplete() {
                        }
                    }).execute();
                }

                @Override
                public void onProceed() {
                    LoadingDialog.getInstance().dismiss();

                    navigateTo(pageEntry);
                }
            });
        } else {
            navigateTo(pageEntry);
        }

    }

    // Sends the mail request that fits the selected entry and opens its page once it succeeds.
    private void startBindFlow(final PageEntry pageEntry) {
        LoadingDialog.getInstance().show(activity);
        // With no login, the uid and token fall back to empty strings and the request is still
        // sent. Every callback dismisses the loading dialog first. Login and role errors go to
        // uiHelper as a logout result, a re-login goes on as a success result, and plain failures
        // are shown as a dialog.
        MailActionTask task = new MailActionTask(activity, SdkManager.getInstance().getGameId(), userInfo != null ? userInfo.uid : "", userInfo != null ? userInfo.token : "", new LoginCallback<ActionResult>(activity, SdkManager.getInstance().getGameId(), loginData.loginType) {
            @Override
            public void onSuccess(ActionResult actionResult) {
                LoadingDialog.getInstance().dismiss();

                // Success flags the entry hidden and then hands that same entry object to the page
                // manager.
                pageEntry.hidden = true;
                navigateTo(pageEntry);
            }

            @Override
            public void onLoginError(ErrorInfo errorInfo) {
                LoadingDialog.getInstance().dismiss();
                if (null == activity || activity.isFinishing()) {
                    return;
                }

                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, errorInfo), loginData.getCallback());
            }

            @Override
            public void onLoginSuccess(String deviceId, UserInfo userInfo) {
                LoadingDialog.getInstance().dismiss();
                if (null == activity || activity.isFinishing()) {
                    return;
                }

                // The parameter userInfo shadows the field here. The fresh login object is marked
                // as a guest login before it is handed to the result handler.
                userInfo.currentLoginType = LoginType.GUEST;
                uiHelper.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, deviceId, userInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(int result, ErrorInfo errorInfo) {
                LoadingDialog.getInstance().dismiss();

                if (null == activity || activity.isFinishing()) {
                    return;
                }

                DialogHelper.AlertDialogs.fromConfig(activity, errorInfo, new DialogHelper.DialogCallback() {
                    @Override
                    public void onComplete() {
                    }
                }).execute();
            }

            @Override
            public void onRoleError(ErrorInfo errorInfo) {
                LoadingDialog.getInstance().dismiss();
                if (null == activity || activity.isFinishing()) {
                    return;
                }

                uiHelper.handleResult(new LoginResultHandler.LogoutResult(loginData.loginType, errorInfo), loginData.getCallback());
            }

        });

        // Picks the request for the entry's mode: link sends a code (mode 1), modify-input
        // verifies (2), restore modifies the mail (4) and modify-email asks for a direct result
        // (3). Only the edit entry reaches this method, so with its mode MODE_MODIFY_EMAIL the
        // task runs useDirectResult.
        switch (pageEntry.mode) {
            case SecurityMailItems.MODE_LINK_EMAIL:
                task.useSendCode(loginData.account).start();
                break;
            case SecurityMailItems.MODE_MODIFY_INPUT_MAIL:
                task.useVerifyCode(loginData.account).start();
                break;
            case SecurityMailItems.MODE_RESTORE_ACCOUNT:
                task.useModifyMail(loginData.account).start();
                break;
            case SecurityMailItems.MODE_MODIFY_EMAIL:
                task.useDirectResult().start();
                break;
            default:
                // Any other mode sends nothing, so no callback fires and no page opens. Dismissing
                // here keeps the loading dialog from staying up.
                LoadingDialog.getInstance().dismiss();
                break;
        }

    }

    /**
     * All page changes from this page go through the page manager's selectEntry.
     */
    private void navigateTo(PageEntry pageEntry) {
        pageManager.selectEntry(pageEntry);
    }
}
