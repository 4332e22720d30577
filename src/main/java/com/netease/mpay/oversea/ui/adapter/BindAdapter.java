/*
 * Lists the login channels an account can be bound to, with an icon, a title and a status text per
 * row. An item whose data is enabled is shown as already bound, with a go-unbind or bound status
 * chosen by its visible flag. Other items get the channel's own styling and a go-bind status.
 * Clicks reach BindListener: onUnbind for bound items when the session allows unbinding, and
 * onBind otherwise.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.widget.AutoTextSizer;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

public class BindAdapter extends RecyclerView.Adapter {
    public static interface BindListener {
        void onBind(LoginButtonFactory<LoginButtonFactory.ButtonState> item);

        void onUnbind(LoginButtonFactory<LoginButtonFactory.ButtonState> item);
    }

    private Context context;
    private int layoutId;

    protected ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonState>> items;
    protected BindListener listener;

    public BindAdapter(Context context, int layoutId, ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonState>> items, BindListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    public BindViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().inflate(context, layoutId, parent, false);
        return new BindViewHolder(view);
    }

    public void bindItem(BindViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        // The item list must not be null here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns BindViewHolder.
        bindItem((BindViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public static class BindViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView status;
        View rootView;
        public BindViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (ImageView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__bind_icon));
            title = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__bind_title));
            status = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__bind_status));
        }

        public void bind(final LoginButtonFactory<LoginButtonFactory.ButtonState> item, final BindListener listener) {
            // Unbound items are always clickable; a bound item is clickable only while its visible
            // flag is set.
            boolean clickable = true;

            if (item.data.enabled) {
                icon.setImageDrawable(item.data.info.getIcon());
                title.setText(item.data.title);
                AutoTextSizer.autoFitRegionText(item.data.info.getText(), title);
                clickable = item.data.visible;
                status.setText(item.data.visible ? SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__go_unbind)
                        : SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__bound));
            } else {
                // Unbound items show the channel icon as a ripple background instead of a plain
                // image.
                WindowUtils.setRippleBackground(item.loginType, item.data.info.getIcon(), icon);
                title.setText(item.data.info.getText());
                title.setTextColor(item.data.info.getTextColor());
                AutoTextSizer.autoFitRegionText(item.data.info.getText(), title);
                status.setText(SkinManager.getInstance().toSkinId(R.string.netease_mpay_oversea__go_bind));
            }

            // A row that is not clickable also loses its click listener, so a reused holder does
            // not keep the previous item's handler.
            rootView.setClickable(clickable);
            rootView.setEnabled(clickable);
            if (clickable) {
                WindowUtils.setRippleBackground(item.loginType, rootView.getBackground(), rootView);

                rootView.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View view) {
                        // Items without a login type ignore clicks.
                        if (listener != null && item.loginType != null) {
                            // A bound, clickable item still reaches onBind when the session has
                            // unbinding turned off.
                            if (item.data.enabled && SdkManager.getSession().isUnbindEnabled()) {
                                listener.onUnbind(item);
                            } else {
                                listener.onBind(item);
                            }
                        }
                    }
                });
            } else {
                rootView.setOnClickListener(null);
            }

        }
    }
}
