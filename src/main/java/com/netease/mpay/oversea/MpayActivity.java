package com.netease.mpay.oversea;

import android.support.v4.app.FragmentActivity;

/**
 * The SDK's own activity, whose resources a skin replaces.
 */
public class MpayActivity extends FragmentActivity {
}
