/*
 * Reuses the inherited entry activity unchanged and adds no members of its own.
 */
package com.netease.z3.android.wxapi;

import com.netease.mpay.oversea.thirdapi.WeChatEntryActivity;

public class WXEntryActivity extends WeChatEntryActivity {
}
