package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.ui.ActivityHandler;
import com.netease.mpay.oversea.ui.HandlerFactory;

/**
 * The SDK's activity for a page that no launch type names: the page's class comes in the Intent,
 * and the page is made from it with the activity.
 */
public class MpayActivityStub extends MpayActivity {
    public static void launchForResult(Activity activity, Class<? extends ActivityHandler> page, Intent intent, int requestCode) {
        intent.putExtra("page_class", page.getName());
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        intent.setClass(activity, MpayActivityStub.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected ActivityHandler createHandler(Intent intent, HandlerFactory.TransmissionDataWrapper wrapper) {
        try {
            return (ActivityHandler) Class.forName(intent.getStringExtra("page_class")).getConstructor(Activity.class).newInstance(this);
        } catch (Exception e) {
            return null;
        }
    }
}
