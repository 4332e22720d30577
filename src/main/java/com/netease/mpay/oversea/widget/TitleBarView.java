/*
 * A title bar that inflates its own layout in every constructor, shows the host app's launcher
 * icon, and keeps references to the back button and title text so callers can set a click listener
 * and a title.
 */
package com.netease.mpay.oversea.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;

public class TitleBarView extends LinearLayout {
    private View backButton;
    private TextView titleView;

    public TitleBarView(Context context) {
        super(context);
        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with attachToRoot false and then added explicitly, so the layout
        // root becomes this bar's only child.
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__title_bar, this, false);
        addView(rootView);

        ImageView iconView = (ImageView) findViewById(R.id.netease_mpay_oversea__title_bar_icon);
        // The drawable is looked up from the application's icon resource id. If that lookup
        // throws, for example when no icon is set and the id is 0, the icon view is hidden rather
        // than left empty.
        try {
            iconView.setImageDrawable(getResources().getDrawable(getContext().getApplicationInfo().icon));
        } catch (Exception e) {
            iconView.setVisibility(View.GONE);
        }
        // Both references are filled in by every constructor through initView, so the setters
        // below can use them without null checks.
        backButton = findViewById(R.id.netease_mpay_oversea__title_bar_back);
        titleView = (TextView) findViewById(R.id.netease_mpay_oversea__title_bar_title);
    }

    /**
     * Sets both values in one call. The listener replaces any listener previously set on the back
     * button.
     */
    public void setBackListenerAndTitle(OnClickListener listener, String title) {
        backButton.setOnClickListener(listener);
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
