/*
 * Runtime state of one tab, built from a PageConfig plus login data: the display key and text,
 * selection and interaction flags, the resolved fragment class name and a TabStyle for its
 * background. Clicks pass through a throttled listener to selectListener, and key events are
 * forwarded to keyListener; both listeners are assigned by the owner after construction.
 * PageManager creates these entries and stores them by key.
 */
package com.netease.mpay.oversea.ui.page;

import android.view.View;

import com.netease.mpay.oversea.securemail.SecurityMailItems;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.WindowUtils;

public class PageEntry {
    public interface ViewClickListener {
        void onClick(View view);
    }

    public interface SelectListener {
        void onSelect(PageEntry pageEntry);
    }

    /**
     * onKeyIntercept reports whether the listener consumed the event at that index.
     * dispatchKeyIntercept returns false when no listener is set.
     */
    public interface KeyListener {
        void onKeyEvent(int index);

        boolean onKeyIntercept(int index);
    }

    public String pageType;
    public boolean selected;
    public WindowUtils.ThrottledClickListener clickListener;
    public ViewClickListener viewClickListener;

    public String key;
    public String text;

    public boolean interactive = false;
    public boolean sending;

    public SelectListener selectListener;
    public KeyListener keyListener;
    private PageConfig config;
    private TransmissionData.LoginData loginData;

    public boolean hidden = false;

    public int mode;
    public TabStyle tabStyle;
    public boolean hasIcon;
    public boolean clickable;
    private String className;

    public PageEntry(int mode, PageConfig pageConfig, TransmissionData.LoginData loginData) {
        config = pageConfig;
        this.loginData = loginData;
        this.mode = mode;
        key = pageConfig.key;
        text = config.text;
        className = PageClassResolver.resolveClassName(pageConfig.key);
        pageType = pageConfig.pageType;
        // The style prefix is chosen in order: email step types (checked on config.type) first,
        // then a pageType of "home", then the general tab prefix. pageType must not be null here
        // because equals is called on it.
        if (this.isEmailPage()) {
            tabStyle =  new TabStyle("netease_mpay_oversea__usercenter_security_email_", pageConfig);
        } else if (pageType.equals("home")){
            tabStyle = new TabStyle("netease_mpay_oversea__usercenter_home_", pageConfig);
        }else  {
            tabStyle = new TabStyle("netease_mpay_oversea__usercenter_tab_", pageConfig);
        }
        // hasIcon reflects whether TabStyle resolved any background, static or dynamic.
        hasIcon = tabStyle.enabled;
        interactive = false;
        clickable = true;

        // Until selectListener is assigned, clicks are throttled and then dropped.
        clickListener = new WindowUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                if (selectListener != null) {
                    selectListener.onSelect(PageEntry.this);
                }
            }
        };
    }

    public TransmissionData.LoginData getLoginData() {
        return loginData;
    }

    /**
     * Default entry: mode 0 with the loading config.
     */
    public static PageEntry createDefault(TransmissionData.LoginData loginData) {
        return new PageEntry(0, PageConfig.createLoading(), loginData);
    }

    /**
     * Also writes into the shared PageConfig, so every holder of that config sees the new
     * pageType.
     */
    public void setPageType(String pageType) {
        this.pageType = pageType;
        getConfig().pageType = this.pageType;
    }

    /**
     * Only takes effect when the config's status is 2. Otherwise clickable keeps the true set by
     * the constructor.
     */
    public void setClickable(boolean clickable) {
        if (config.status == 2) {
            this.clickable = clickable;
        }
    }

    public boolean dispatchKeyIntercept(int index) {
        if (keyListener != null) {
            return keyListener.onKeyIntercept(index);
        }
        return false;
    }

    public PageConfig getConfig() {
        return config;
    }

    public void dispatchKeyEvent(int index) {
        if (keyListener != null) {
            keyListener.onKeyEvent(index);
        }
    }

    public String getClassName() {
        return className;
    }

    public boolean isEmailPage() {
        return SecurityMailItems.isValidStep(config.type);
    }

    public boolean isExternal(){
        return config.opensInBrowser();
    }

    public String getUrl(){
        return  config.url;
    }
}
