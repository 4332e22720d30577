/*
 * Hosts one navigation page inside a support Fragment: onCreateView builds the page class named by
 * the PageEntry, and later lifecycle, key, touch and activity-result callbacks are forwarded to it
 * while it exists. The Builder, or init, must supply the PageManager and entry before the view is
 * created, because onCreateView reads both. When no page object results, a plain skinned item
 * showing the manager's current entry key is inflated instead.
 */
package com.netease.mpay.oversea.ui.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageEntry;
import com.netease.mpay.oversea.ui.page.PageManager;

public class NavigationFragment extends Fragment {
    private Activity activity;
    private PageManager pageManager;
    protected PageEntry pageInfo;
    private BasePage pageView;

    /**
     * Stores what onCreateView reads later; returning this lets Builder.build chain it onto the
     * constructor.
     */
    public NavigationFragment init(PageManager pageManager, PageEntry pageInfo) {
        this.pageInfo = pageInfo;
        this.pageManager = pageManager;
        return this;
    }

    public void onBackPressed(){
        if (pageView != null){
            pageView.onHide();
        }
    }

    /**
     * Key and touch events reach the page only while its view exists, since onDestroyView clears
     * pageView.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        if (pageView != null){
            pageView.onKeyEvent(event);
        }
    }

    public void dispatchTouchEvent(MotionEvent e) {
        if (pageView != null){
            pageView.onTouchEvent(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != pageView) {
            pageView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws if the host context is not an Activity; the activity is needed by
        // BasePage.create and the skin inflater.
        this.activity = (Activity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = BasePage.create(activity, pageManager, pageInfo.getClassName()).attachEntry(pageInfo);
        if (pageView != null) {
            return pageView.createView(inflater, container, savedInstanceState);
        } else {
            // Fallback view labelled with the PageManager's current entry key rather than with
            // pageInfo.
            View root =  SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__navigation_item, container, false);
            TextView text = root.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__content));
            text.setText(pageManager.getCurrentEntry().key);
            return root;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView normally runs first and clears pageView, so this call only reaches a page
        // whose view was never torn down.
        if (null != pageView) {
            pageView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != pageView) {
            pageView.onDestroy();
            pageView = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log("onHiddenChanged:" + hidden);
        if (null != pageView) {
            // The hidden flag is passed unchanged, so true means the fragment has just been
            // hidden.
            pageView.onFocusChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");
        if (null != pageView) {
            // Every resume calls onShow again.
            pageView.onShow();
        }
    }

    public static class Builder {
        private PageManager pageManager;
        private PageEntry pageInfo;

        public Builder setPageManager(PageManager pageManager) {
            this.pageManager = pageManager;
            return this;
        }

        public Builder setPageInfo(PageEntry pageInfo) {
            this.pageInfo = pageInfo;
            return this;
        }

        public NavigationFragment build() {
            return new NavigationFragment().init(pageManager, pageInfo);
        }
    }
}
