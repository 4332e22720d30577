/*
 * Stand-in for the Facebook Android SDK 4.x (a messaging service that is not here): the Messenger
 * share page.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class MessageDialog extends DialogBase<ShareContent, Sharer.Result> {
    public MessageDialog(Activity activity) {
        super(activity, 0xFB03, "MESSAGE");
    }

    public static void show(Activity activity, ShareContent content) {
        new MessageDialog(activity).show(content);
    }

    @Override
    Sharer.Result result(String id) {
        return new Sharer.Result(id);
    }
}
