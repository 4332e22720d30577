/*
 * Shows the last page of a mail flow: the title comes from the page config, a success message is
 * picked by the entry's mode, and the button returns to the "home" entry.
 */
package com.netease.mpay.oversea.securemail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;

public class SecurityMailResultFragment extends BasePage{
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_result, container, false);
        TextView title = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageConfig.text);
        TextView tips = (TextView) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__tips));

        // 103 follows setting a mail, 114 follows changing it
        switch (pageEntry.mode) {
            // Modes other than these two have no case, so tips keeps the text from its layout.
            case SecurityMailItems.MODE_VERIFIED:
                tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_success));
                break;
            case SecurityMailItems.MODE_MODIFIED:
                tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_edit_success));
                break;
        }

        Button positiveBtn = (Button) root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "home" key as the input page's back button, leaving the flow from
                // its start page.
                pageManager.selectEntryByKey("home");
            }
        });
        return root;
    }
}
