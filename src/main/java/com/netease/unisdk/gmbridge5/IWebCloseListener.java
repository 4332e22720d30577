/*
 * Callback for a closing web page, stored by GmBridge in a static field.
 */
package com.netease.unisdk.gmbridge5;

public interface IWebCloseListener {
    void onWebClose();
}
