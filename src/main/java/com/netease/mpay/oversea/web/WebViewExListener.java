/*
 * Single receiver for everything WebViewEx reports: the bridge calls of InjectedJsInterface plus
 * the page title, URL override, page start and finish, and load error callbacks.
 */
package com.netease.mpay.oversea.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewExListener extends InjectedJsInterface {
    public void onReceivedTitle(WebView view, String title);

    public boolean shouldOverrideUrlLoading(WebView view, String url);

    public void onPageFinished(WebView view, String url);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    @Override
    public void onVerify(String extraData);
}
