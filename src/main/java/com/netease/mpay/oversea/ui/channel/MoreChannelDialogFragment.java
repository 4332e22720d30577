/*
 * Shows a dialog with a grid of all configured login channels, where tapping a channel reports its
 * type to the login callback. The builder sets the callback, onAttach stores the context, and
 * onCreateView sets the skin manager, inflates the layout, calls setupViews and then styles the
 * dialog window. If there is no grid view, no channels or no buttons, the callback gets a cancel
 * result instead. The back button dismisses the dialog and reports onCancel, and the
 * restore-account icon forwards onAccountAction only when the session enables security email;
 * otherwise it is hidden. onStart keeps the window unfocusable while it is shown, then reapplies
 * fullscreen flags and restores focus.
 */
package com.netease.mpay.oversea.ui.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.init.api.GameConfig2;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.ui.OverseaLoginActivity;
import com.netease.mpay.oversea.ui.adapter.ChannelGridAdapter;
import com.netease.mpay.oversea.ui.adapter.GridSpacingDecoration;
import com.netease.mpay.oversea.ui.LoginResultHandler.CancelResult;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreChannelDialogFragment extends DialogFragment {
    private static final String TAG = "b";

    private Context context;
    private OverseaLoginActivity.LoginActionListener callback;
    private SkinManager configResources;

    /**
     * Only the builder calls this; it returns this so build() can return the fragment in one
     * expression.
     */
    private MoreChannelDialogFragment setCallback(OverseaLoginActivity.LoginActionListener callback) {
        this.callback = callback;
        return this;
    }

    public void setupViews(View view) {
        if(view == null) {
            return;
        }

        // From here the local context, taken from the view, hides the field; code that needs the
        // attached context uses this.context explicitly.
        Context context = view.getContext();
        if(context == null) {
            return;
        }

        TextView tv = (TextView) view.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_choose_text));
        if(tv != null) {
            tv.setText(context.getString(R.string.netease_mpay_oversea__login_channel_choose_type));
        }

        final ImageView openLogin = (ImageView) view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_restore_account));
        if (SdkManager.getSession().isSecurityEmailEnabled()) {
            openLogin.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    if (callback != null) {
                        callback.onAccountAction();
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the title bar leaves no gap where the icon would be.
            openLogin.setVisibility(View.GONE);
        }

        final RecyclerView recyclerView = (RecyclerView)view.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__channel_login_more_items));
        ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> targetList = new ArrayList<>();
        ArrayList<GameConfig2.LoginChannel> channels = SdkManager.getSession().getChannelItems();

        boolean isLandscape = isLandscape(context);

        // The game id comes from SdkManager, not the builder, and false is passed where the home
        // screen passes true.
        targetList.addAll(OverseaLoginActivity.buildChannelList(this.context, SdkManager.getInstance().getGameId(), channels, false, isLandscape));

        if(recyclerView != null && channels != null && !channels.isEmpty() && !targetList.isEmpty()) {
            // Three columns in landscape and two in portrait; the decoration gets the same count
            // so its spacing lines up with the grid.
            recyclerView.setLayoutManager(new GridLayoutManager(this.context, isLandscape ? 3 : 2));

            // Full and half spacing come from skinned dimensions and are handed to the decoration.
            int space = this.context.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__spacing_10));
            int halfSpace = this.context.getResources().getDimensionPixelSize(SkinManager.getInstance().toSkinId(R.dimen.netease_mpay_oversea__spacing_5));
            recyclerView.addItemDecoration(new GridSpacingDecoration(isLandscape ? 3 : 2, space, halfSpace));
            recyclerView.setAdapter(new ChannelGridAdapter(context, R.layout.netease_mpay_oversea__channel_login_item, targetList, new ChannelGridAdapter.ChannelClickListener() {
                @Override
                public void onChannelClick(LoginType channel) {
                    if(callback != null) {
                        callback.onLoginTypeSelected(channel);
                    }
                }
            }));
        } else if(callback != null){
            callback.onLoginResult(new CancelResult(LoginMode.LOGIN_BIND));
        }

        // Dismisses first, then tells the callback; dismiss() does not call the onCancel override,
        // so the callback is told once on this path.
        view.findViewById(configResources.toSkinId(R.id.netease_mpay_oversea__back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style is set in onCreate so it applies before the dialog is created; theme 0 keeps the
        // default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.configResources = SkinManager.getInstance();

        View view = SkinManager.getInstance().inflate(this.context, R.layout.netease_mpay_oversea__channel_login_more, container, false);

        setupViews(view);

        Dialog dialog = getDialog();

        Window window = dialog != null ? dialog.getWindow() : null;

        if (window != null) {
            // A transparent background and zero decor padding leave the skinned layout as the only
            // visible frame, with a light 0.1 dim behind it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.1f);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            // Full screen width, height wrapped to the content, and centred vertically.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            WindowUtils.setFullscreenFlags(window);
        }

        return view;
    }

    @Override
    public void onStart() {
        // The window is made unfocusable before super.onStart shows it, so it appears without
        // taking focus; the fullscreen flags are applied before focus is restored.
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowUtils.setNotFocusable(dialog.getWindow());
        }

        super.onStart();

        if (dialog != null) {
            WindowUtils.setFullscreenFlags(dialog.getWindow());
            WindowUtils.clearNotFocusable(dialog.getWindow());
        }
    }


    /**
     * Collects only the callback; the game id used by the grid comes from SdkManager.
     */
    public static class MoreChannelDialogBuilder {
        private OverseaLoginActivity.LoginActionListener callback;

        public MoreChannelDialogBuilder setCallback(OverseaLoginActivity.LoginActionListener callback) {
            this.callback = callback;
            return this;
        }

        public MoreChannelDialogFragment build() {
            return new MoreChannelDialogFragment().setCallback(callback);
        }
    }
}
