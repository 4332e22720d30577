/*
 * Shows a list of CountryCode entries in a RecyclerView. onCreateViewHolder inflates a skinned
 * item layout into a CountryViewHolder. onBindViewHolder writes each country's name into that
 * holder and attaches a click handler, which passes the position and the country to the listener
 * given at construction. The item count always follows the size of the list passed to the
 * constructor.
 */
package com.netease.mpay.oversea.country;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.minor.CountryCode;
import com.netease.mpay.oversea.skin.SkinManager;

import java.util.ArrayList;

public class CountryListAdapter extends RecyclerView.Adapter {

    public static interface OnItemClickListener {
        void onItemClick(int position, CountryCode coutry);
    }

    private Context context;
    /**
     * The constructor replaces this empty initial list with its argument, so a null argument makes
     * getItemCount throw a NullPointerException.
     */
    ArrayList<CountryCode> countries = new ArrayList<>();
    private OnItemClickListener listener;

    public CountryListAdapter(Context context, ArrayList<CountryCode> countries, OnItemClickListener listener) {
        this.countries = countries;
        this.listener = listener;
        this.context = context;
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private View itemView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            // The id goes through toSkinId before the lookup, the same way the layout itself is
            // inflated through SkinManager.
            nameView = (TextView) itemView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__name));
            this.itemView = itemView;
        }

        public void bind(final int position, final CountryCode country, final OnItemClickListener listener) {
            nameView.setText(country.name);
            // Each bind sets a new click listener that replaces the one from the holder's earlier
            // binding, so a recycled view reports the position and country it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener supplied, a click does nothing.
                    if (listener != null) {
                        listener.onItemClick(position, country);
                    }
                }
            });
        }
    }

    public CountryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View child = SkinManager.getInstance().inflate(context, R.layout.netease_mpay_oversea__lvu_country_item, parent,
                false);
        return new CountryViewHolder(child);
    }

    public void bindViewHolder(CountryViewHolder holder, int position) {
        holder.bind(position, countries.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CountryViewHolder instances.
        bindViewHolder((CountryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
