/*
 * Fills a RecyclerView with page entries, drawing each as a skinned row that shows the entry's
 * text, paints its icon from the entry's tab style and passes taps to the entry's click listener.
 * The RecyclerView callbacks onCreateViewHolder and onBindViewHolder only forward to
 * createItemHolder and bindItemHolder, which inflate the row through SkinManager and hand the
 * entry at that position to EntryViewHolder.bindData.
 */
package com.netease.mpay.oversea.securemail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.PageEntry;

import java.util.ArrayList;

public class SecurityMailEntryAdapter extends RecyclerView.Adapter {

    /**
     * Row count and order come straight from this list as passed in, so a null list fails in
     * getItemCount.
     */
    private ArrayList<PageEntry> items;
    private Context context;

    public SecurityMailEntryAdapter(Context context, ArrayList<PageEntry> items) {
        this.items = items;
        this.context = context;
    }

    public EntryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = SkinManager.getInstance().inflate(context, R.layout.netease_mpay_oversea__security_mail_entry_item, parent, false);
        return new EntryViewHolder(itemView);
    }

    public void bindItemHolder(EntryViewHolder holder, int position) {
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        View enterView;
        TextView titleView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Each id is mapped through toSkinId before lookup, matching the skinned layout
            // inflated in createItemHolder.
            iconView = (ImageView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__icon));
            enterView = itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__enter));
            titleView = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title));
        }

        public void bindData(PageEntry entry) {
            // Rows are recycled, so every bind resets the enabled state, text, icon and listener
            // from the current entry instead of keeping a previous entry's.
            rootView.setEnabled(true);
            titleView.setText(entry.text);
            entry.tabStyle.applyBackground(iconView, 0, 0);
            rootView.setOnClickListener(entry.clickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns EntryViewHolder.
        bindItemHolder((EntryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
