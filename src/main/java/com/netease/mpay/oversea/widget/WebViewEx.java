/*
 * A WebView subclass that, on every construction, removes the "searchBoxJavaBridge_" interface on
 * API 11 through 16. It also drops any addJavascriptInterface call below API 17, so on those
 * versions no Java object is registered with page scripts.
 */
package com.netease.mpay.oversea.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {
    public WebViewEx(Context context) {
        super(context);
        removeSearchBoxBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeSearchBoxBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeSearchBoxBridge();
    }

    @SuppressLint("NewApi")
    public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        removeSearchBoxBridge();
    }

    @SuppressLint("NewApi")
    private void removeSearchBoxBridge() {
        // The range is HONEYCOMB (11) inclusive to JELLY_BEAN_MR1 (17) exclusive. Outside it,
        // nothing is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Below API 17 the call is silently ignored, so callers must not expect the named object
        // to exist in page scripts on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            super.addJavascriptInterface(object, name);
    }
}
