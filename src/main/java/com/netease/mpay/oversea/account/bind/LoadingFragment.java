/*
 * Shows the loading page: a stateless page that only inflates the skinned loading layout through
 * SkinManager and returns it as its view, with no logic of its own.
 */
package com.netease.mpay.oversea.account.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;

public class LoadingFragment extends BasePage {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__loading_layout, container, false);
    }
}
