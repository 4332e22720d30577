/*
 * Shows saved accounts in a RecyclerView, one row per AccountItem with a login-type icon, account,
 * server and role names, and a toggle button. The item's mode decides how the row behaves. In
 * EDITOR mode only the toggle is clickable, and it reports onRemove. In any other mode only the
 * row content is clickable, and it reports onSelect. Rows are inflated through SkinManager from
 * the layout id given to the constructor.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter {
    /**
     * Holds the state for one row; binding reads account, mode and loginType only.
     */
    public static class AccountItem {
        public AccountResult account;
        public AccountMode mode;
        public boolean selected = false;
        public boolean enabled = false;
        public LoginType loginType;
    }

    public enum AccountMode {
        NORMAL,
        NORMAL_ALL,
        EDITOR
    }


    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        private ToggleButton control;
        private LinearLayout content;
        private ImageView icon;
        private TextView account;
        private TextView server;
        private TextView role;

        private AccountListener listener;
        private boolean compact;

        public AccountViewHolder(View itemView, boolean compactMode, AccountListener listener) {
            super(itemView);
            content = (LinearLayout) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__content));
            icon = (ImageView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__icon));
            account = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__account));
            server = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__server));
            role = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__role));
            control = (ToggleButton) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__control));

            this.listener = listener;
            this.compact = compactMode;
        }

        void bind(Context context, int resId, final int position, final AccountItem item) {
            // The icon depends on the item's login type and on compact mode.
            LoginButtonFactory.ButtonInfo info = LoginButtonFactory.iconFor(context, item.loginType, compact);

            icon.setImageDrawable(info.getIcon());

            AccountResult result = item.account;
            account.setText(result.accountName);

            server.setText(result.serverName);

            role.setText(result.roleName);

            // The toggle only mirrors the mode: it is checked in EDITOR mode, and the listener
            // puts back that state whenever the user flips it.
            control.setChecked(item.mode == AccountMode.EDITOR);
            control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setChecked(item.mode == AccountMode.EDITOR);
                }
            });

            // Only one of the two views is clickable at a time, so a tap never both selects and
            // removes.
            if (item.mode == AccountMode.EDITOR) {
                control.setClickable(true);
                content.setClickable(false);

                control.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View view) {
                        // The mode is checked again at click time because item.mode is a mutable
                        // field and may change after binding.
                        if (item.mode != AccountMode.EDITOR || listener == null) {
                            return;
                        }
                        // position is the one captured when this row was bound.
                        listener.onRemove(position, item.account);
                    }
                });
            } else {
                control.setClickable(false);
                content.setClickable(true);

                content.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View view) {
                        if (item.mode == AccountMode.EDITOR || listener == null) {
                            return;
                        }
                        // Selection also passes the bind-time position together with the account.
                        listener.onSelect(position, item.account);
                    }
                });
            }
        }
    }

    public interface AccountListener {
        void onSelect(int position, AccountResult account);

        void onRemove(int position, AccountResult account);
    }

    private int layoutId;
    private int resId;
    private Context context;
    private ArrayList<AccountItem> items;
    private boolean compact = false;
    private AccountListener listener;

    public AccountAdapter(Context context, int layoutId, int resId, boolean compactMode, ArrayList<AccountItem> items, AccountListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layoutId = layoutId;
        this.resId = resId;
        this.compact = compactMode;
    }

    public AccountViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().inflate(context, layoutId, parent, false);
        return new AccountViewHolder(view, compact, listener);
    }

    public void bindItem(AccountViewHolder holder, int position) {
        holder.bind(context, resId, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns AccountViewHolder.
        bindItem((AccountViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
