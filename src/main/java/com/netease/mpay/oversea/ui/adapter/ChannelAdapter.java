/*
 * Feeds a BaseAdapter-backed list with login channel buttons, using two row layouts chosen by
 * getItemViewType. Each row gets its channel's icon as a ripple background, and its label text,
 * colour and typeface. A throttled click reports the row's login type to LoginActionListener.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginButtonFactory;
import com.netease.mpay.oversea.ui.OverseaLoginActivity;
import com.netease.mpay.oversea.widget.AutoTextSizer;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {
    /**
     * The index matches getItemViewType: 0 is the normal item layout and 1 is the small one.
     */
    private final int[] layouts = new int[] {
            R.layout.netease_mpay_oversea__channel_login_item,
            R.layout.netease_mpay_oversea__channel_login_item_small};

    private Context context;
    private ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> items;
    private OverseaLoginActivity.LoginActionListener listener;
    private boolean compact;

    public ChannelAdapter(Context context, boolean compactMode, ArrayList<LoginButtonFactory<LoginButtonFactory.ButtonLabel>> items, OverseaLoginActivity.LoginActionListener l) {
        // Keeps the application context when one exists, and falls back to the given context when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        this.items = items;
        this.listener = l;
        this.compact = compactMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        final LoginButtonFactory item = items.get(position);
        // For example, MORE in a non-compact adapter gives 1, the small layout. MORE with compact
        // true and a compact session layout gives 0, and every other type gives 0.
        return item.loginType == LoginType.MORE && (!compact || !SdkManager.getSession().isCompactLayout()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LoginButtonFactory item = items.get(position);

        // A recycled view is reused as it is; getViewTypeCount makes the list pass back only views
        // of the matching type.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    layouts[getItemViewType(position)], parent, false);

        }
        ImageView imgBk = (ImageView) convertView.findViewById(R.id.netease_mpay_oversea__channel_background);
        // Clears any background left on a recycled view before the new ripple is set.
        imgBk.setBackgroundResource(0);
        WindowUtils.setRippleBackground(item.loginType, ((LoginButtonFactory.ButtonLabel) item.data).info.getIcon(), imgBk);

        TextView labelTextView = (TextView) convertView.findViewById(
                R.id.netease_mpay_oversea__channel_text);

        Typeface typeFace = SkinManager.getInstance().getTypeface();
        if (typeFace != null) {
            labelTextView.setTypeface(typeFace);
        }

        labelTextView.setText(((LoginButtonFactory.ButtonLabel) item.data).info.getText());
        labelTextView.setTextColor(((LoginButtonFactory.ButtonLabel) item.data).info.getTextColor());
        // MORE keeps its layout's text size, while other labels are fitted to their text.
        if (item.loginType != LoginType.MORE) {
            AutoTextSizer.autoFitText(((LoginButtonFactory.ButtonLabel) item.data).info.getText(), labelTextView);
        }

        final LoginType type = item.loginType;

        // The listener is replaced on every bind, so a recycled view reports the type of its
        // current item.
        convertView.setOnClickListener(new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                if (listener != null) {
                    listener.onLoginTypeSelected(type);
                }
            }
        });

        return convertView;
    }
}
