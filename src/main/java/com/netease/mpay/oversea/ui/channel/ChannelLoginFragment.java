/*
 * Builds the main channel login screen: it inflates a skinned layout, places one button per
 * configured login channel at a skin-chosen anchor with per-button margins, and adds a shortcut
 * for the last or quick login. The builder sets the game id and callback, onAttach stores the
 * context, and onCreateView sets the skin manager and cancel result before calling setupViews,
 * which needs all of them. The shortcut shows quick login when the session enables it and the
 * account database allows it; otherwise it shows the saved last login if that channel is still
 * allowed and enabled. Tapping the shortcut reports lastLoginChannel to the callback.
 * onHiddenChanged refreshes the quick-login shortcut each time the fragment is shown again.
 */
package com.netease.mpay.oversea.ui.channel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.ui.OverseaLoginActivity;
import com.netease.mpay.oversea.ui.adapter.ChannelAdapter;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.LoginResultHandler.CancelResult;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelLoginFragment extends Fragment {
    private Context context;
    private OverseaLoginActivity.LoginActionListener callback;
    private String gameId;
    private SkinManager configResources;

    /**
     * Built in onCreateView before setupViews runs, and sent to the callback both from the close
     * button and when no channel buttons can be built.
     */
    private LoginResultHandler.LoginResult2 cancelResult;

    /**
     * Stays null until setupViews inflates it, or when the skin has no such layout;
     * onHiddenChanged checks for that.
     */
    private View lastLoginView;
    /**
     * The login type reported when the shortcut is tapped; it starts as the saved login type and
     * is replaced by QUICK_LOGIN whenever the quick-login shortcut is shown.
     */
    private LoginType lastLoginChannel;

    /**
     * Only the builder calls this; it returns this so build() can return the fragment in one
     * expression.
     */
    private ChannelLoginFragment setArguments(String gameId, OverseaLoginActivity.LoginActionListener callback) {
        this.callback = callback;
        this.gameId = gameId;
        return this;
    }

    // Maps the skin's anchor mode (1-9, a 3x3 grid from top-left) to a gravity.
    public int getAnchorGravity() {
        int anchor = SkinManager.getInstance().getInteger(R.integer.netease_mpay_oversea__channel_login_anchor_mode);
        switch (anchor) {
            case 1:
                return Gravity.LEFT | Gravity.TOP;
            case 2:
                return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            case 3:
                return Gravity.RIGHT | Gravity.TOP;
            case 4:
                return Gravity.LEFT | Gravity.CENTER;
            case 5:
                return Gravity.CENTER;
            case 6:
                return Gravity.RIGHT | Gravity.CENTER;
            case 7:
                return Gravity.LEFT | Gravity.BOTTOM;
            case 8:
                return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            case 9:
                return Gravity.RIGHT | Gravity.BOTTOM;
        }
        // Any mode outside 1 to 9 falls through to the same bottom-centre gravity as mode 8.
        return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

    public void setupViews(final View root) {
        // The listener sends cancelResult as it is at click time; onCreateView sets it before
        // calling setupViews, so the listener never sees it unset.
        root.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__close)).setOnClickListener(new WindowUtils.ThrottledClickListener() {

            @Override
            protected void onThrottledClick(View v) {
                if (callback != null) {
                    callback.onLoginResult(cancelResult);
                }
            }
        });


        final ViewGroup home = (ViewGroup) root.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_home));
        ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> targetList = new ArrayList<>();
        ArrayList<GameConfig2.LoginChannel> channels = SdkManager.getSession().getChannelItems();

        boolean isLandscape = isLandscape();
        int anchor = getAnchorGravity();

        // Passes true here, while the more-channels dialog passes false for the same argument, so
        // the two screens can get different button lists from the same channels.
        targetList.addAll(OverseaLoginActivity.buildChannelList(context, gameId, channels, true, isLandscape));

        // With no configured channels or no buttons built, the callback gets the cancel result at
        // once, but setup still goes on to add the last-login shortcut.
        if(channels == null || channels.isEmpty() || targetList.isEmpty()) {
            if(callback != null) {
                callback.onLoginResult(cancelResult);
            }
        } else {
            int size = targetList.size();
            // The adapter is used only to make views: each getView call with a null convertView
            // returns a view that is added straight to the frame.
            ChannelAdapter adapter = new ChannelAdapter(context, isLandscape, targetList, callback);
            for (int i = 0; i < size; ++i) {
                View view = adapter.getView(i, null, home);

                // Every button shares the same anchor gravity, so buttons sit apart only through
                // their skin margins.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, anchor);

                // Each button's offset comes from a skin dimension keyed by button count and index.
                int leftMargin = SkinManager.getInstance().getDimensionOffset("netease_mpay_oversea__channel_item_"+ size + "_" + i + "_x");
                // For example, with three buttons the second one reads the keys ending in _3_1_x
                // and _3_1_y; only the left and bottom margins are set, and the top and right
                // margins stay 0.
                int bottomMargin = SkinManager.getInstance().getDimensionOffset("netease_mpay_oversea__channel_item_"+ size + "_" + i + "_y");

                layoutParams.setMargins(leftMargin, 0, 0, bottomMargin);

                Logger.log("left:" + leftMargin + "right:" + bottomMargin);
                home.addView(view, layoutParams);
            }
        }

        // Inflated with no parent; if the skin cannot supply this layout the method returns and
        // the rest of the shortcut setup is skipped.
        lastLoginView = SkinManager.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_login_last_type, null, false);
        if(lastLoginView == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, anchor);

        int leftMargin = SkinManager.getInstance().getDimensionOffset("netease_mpay_oversea__channel_item_anchor_x");
        int bottomMargin = SkinManager.getInstance().getDimensionOffset("netease_mpay_oversea__channel_item_anchor_y");

        layoutParams.setMargins(leftMargin, 0, 0, bottomMargin);

        home.addView(lastLoginView, layoutParams);

        // The default shortcut target; the quick-login branch below replaces it.
        lastLoginChannel = new AccountDatabase(context, gameId).getLogin().getLoginType();

        // When quick login is enabled in the session, the saved last login is never shown, even if
        // quick login is not available and the shortcut is hidden.
        if(SdkManager.getSession().getQuickLoginConfig().enabled) {
            AccountDao accountDao = new AccountDatabase(context, gameId).getQuickLogin();
            if (!accountDao.canQuickLogin()) {
                if(lastLoginView != null) {
                    lastLoginView.setVisibility(View.INVISIBLE);
                }
            } else {
                LoginButtonFactory.ButtonInfo info = LoginButtonFactory.iconFor(getActivity(), LoginType.QUICK_LOGIN, true);
                // Looked up from root, which works because lastLoginView has just been added under
                // home.
                TextView lastText = (TextView) root.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_last_text));
                ImageView lastIcon = (ImageView) root.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_last_icon));
                if (lastText != null) {
                    lastText.setText(context.getString(R.string.netease_mpay_oversea__quick_login));
                }
                if (lastIcon != null) {
                    lastIcon.setImageDrawable(info.getIcon());
                }

                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                    lastLoginChannel = LoginType.QUICK_LOGIN;
                }
            }
        } else {
            // Hidden when there is no saved login, the type is UNKNOWN, SdkManager does not allow
            // its code, or the session has it disabled. INVISIBLE keeps the shortcut's space in
            // the frame.
            if (lastLoginChannel == null || LoginType.UNKNOWN == lastLoginChannel || !SdkManager.getInstance().isChannelAllowed(lastLoginChannel.getCode()) || !SdkManager.getSession().isChannelEnabled(lastLoginChannel)) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                }

                LoginButtonFactory.ButtonInfo info = LoginButtonFactory.iconFor(getActivity(), lastLoginChannel, true);
                TextView lastText = (TextView) root.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_last_text));
                ImageView lastIcon = (ImageView) root.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_last_icon));
                if (lastText != null) {
                    lastText.setText(context.getString(R.string.netease_mpay_oversea__login_channel_last_login));
                }
                if (lastIcon != null) {
                    lastIcon.setImageDrawable(info.getIcon());
                }

                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (lastLoginView != null) {
            // The listener reads lastLoginChannel only when clicked, so a later change made by
            // onHiddenChanged is what gets reported.
            lastLoginView.setOnClickListener(new WindowUtils.ThrottledClickListener() {

                @Override
                protected void onThrottledClick(View v) {
                    if (callback != null) {
                        callback.onLoginTypeSelected(lastLoginChannel);
                    }
                }
            });
        }
    }

    /**
     * Reads the context stored in onAttach, so it must not be called before the fragment is
     * attached.
     */
    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before setupViews, which resolves every view id through
        // configResources.toSkinId.
        this.configResources = SkinManager.getInstance();

        View view = SkinManager.getInstance().inflate(this.context, R.layout.netease_mpay_oversea__channel_login_home, container, false);
        cancelResult = new CancelResult(LoginMode.LOGIN_BIND);
        setupViews(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the quick-login case is refreshed on show; when quick login is disabled, the
        // shortcut keeps the state setupViews gave it.
        if(hidden || !SdkManager.getSession().getQuickLoginConfig().enabled) {
            return;
        }

        // A new database query each time the fragment is shown, so the shortcut follows the
        // current quick-login state rather than the state when the view was built.
        if(!new AccountDatabase(context, gameId).getQuickLogin().canQuickLogin()) {
            if(lastLoginView == null) {
                return;
            }
            lastLoginView.setVisibility(View.INVISIBLE);
        } else {
            if(lastLoginView == null) {
                return;
            }
            LoginButtonFactory.ButtonInfo info = LoginButtonFactory.iconFor(getActivity(), LoginType.QUICK_LOGIN, true);
            // Searches lastLoginView here rather than the root, using the same skinned ids as
            // setupViews.
            TextView lastText = (TextView) lastLoginView.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_last_text));
            ImageView lastIcon = (ImageView) lastLoginView.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_last_icon));
            if (lastText != null) {
                lastText.setText(context.getString(R.string.netease_mpay_oversea__quick_login));
            }
            if (lastIcon != null) {
                lastIcon.setImageDrawable(info.getIcon());
            }
            lastLoginChannel = LoginType.QUICK_LOGIN;
            lastLoginView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Collects the game id and callback and hands them to the new fragment; neither is checked for
     * null.
     */
    public static class ChannelLoginFragmentBuilder {
        private OverseaLoginActivity.LoginActionListener callback;
        private String gameId;

        public ChannelLoginFragmentBuilder setCallback(OverseaLoginActivity.LoginActionListener callback) {
            this.callback = callback;
            return this;
        }

        public ChannelLoginFragmentBuilder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public ChannelLoginFragment build() {
            return new ChannelLoginFragment().setArguments(gameId, callback);
        }
    }
}
