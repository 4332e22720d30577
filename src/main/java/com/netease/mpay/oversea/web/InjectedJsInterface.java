/*
 * Native operations the web bridge calls: dialogs and toasts, window closing, login, verify and
 * error results, migrate codes, clipboard, SDK token requests, screenshots, progress and
 * readiness. WebViewEx implements it by forwarding each call to a WebViewExListener.
 */
package com.netease.mpay.oversea.web;

public interface InjectedJsInterface {

    public void alert(final String text);

    public void toast(final String text);

    public void closeWindow();

    public void saveMigrateCode(String code);

    public void saveToClipboard(String code);

    public void onUserLogin(String extraData);

    public void onError(int code, String msg);

    /**
     * js 方法 onVerify 调用事件
     *
     * @param extraData 验证信息
     */
    public void onVerify(String extraData);

    public void getSDKToken();


    public void screenShot();

    public void onProgress(int progress);

    public void onReady();
}
