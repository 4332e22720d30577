/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): a share page
 * started for a result with the content as extras. The result code the caller hands to its
 * CallbackManager is the page's answer (RESULT_OK shares, RESULT_CANCELED cancels, else an error).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

abstract class DialogBase<CONTENT extends ShareContent, RESULT> {
    private static int answered;
    private final Activity activity;
    private final int requestCode;
    private final String page;

    DialogBase(Activity activity, int requestCode, String page) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.page = page;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.register(requestCode, callback, new CallbackManager.Answer<RESULT>() {
            @Override
            public RESULT answer(Intent data) {
                return result(page + "_" + (++answered));
            }
        });
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent("com.facebook." + page).putExtras(content.getValues()), requestCode);
    }

    abstract RESULT result(String id);
}
