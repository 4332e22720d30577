/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): the share page.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends DialogBase<ShareContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, 0xFB02, "SHARE");
    }

    @Override
    Sharer.Result result(String id) {
        return new Sharer.Result(id);
    }
}
