/*
 * Shows login channels as RecyclerView grid cells inflated through SkinManager from the given
 * layout. Each cell gets its channel's icon as a ripple background, and a label with text, colour
 * and a size fitted to the text. A throttled click passes the channel's login type to
 * ChannelClickListener.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.widget.AutoTextSizer;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

public class ChannelGridAdapter extends RecyclerView.Adapter {

    public interface ChannelClickListener {
        void onChannelClick(LoginType type);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView background;
        private TextView label;
        private View rootView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            background = (ImageView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__channel_background));
            label = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__channel_text));
        }

        void bind(final LoginButtonFactory<LoginButtonFactory.ButtonLabel> item, final ChannelClickListener listener) {
            // The ripple background is set on every bind, so a recycled cell shows its current
            // channel.
            WindowUtils.setRippleBackground(item.loginType, item.data.info.getIcon(), background);

            label.setText(item.data.info.getText());
            AutoTextSizer.autoFitText(item.data.info.getText(), label);
            label.setTextColor(item.data.info.getTextColor());

            // The click listener is replaced on every bind, so the captured item always matches
            // the cell.
            rootView.setOnClickListener(new WindowUtils.ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View view) {
                    if (listener != null) {
                        listener.onChannelClick(item.loginType);
                    }
                }
            });
        }
    }

    private Context context;
    private int layoutId;
    private ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> items;
    private ChannelClickListener listener;

    public ChannelGridAdapter(Context context, int layoutId, ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> items, ChannelClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    public ChannelViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().inflate(context, layoutId, parent, false);
        return new ChannelViewHolder(view);
    }

    public void bindItem(ChannelViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        // The item list must not be null here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ChannelViewHolder.
        bindItem((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
