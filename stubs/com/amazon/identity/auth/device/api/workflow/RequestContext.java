/*
 * Stand-in for Login with Amazon (a sign-in service that is not here): the activity an
 * authorization runs in and the listeners of its answers. Answers arrive at once, so none waits
 * for onResume.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.ArrayList;
import java.util.List;

public final class RequestContext {
    private final Activity activity;
    private final List<AuthorizeListener> listeners = new ArrayList<>();

    private RequestContext(Activity activity) {
        this.activity = activity;
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext(activity);
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
    }

    public Context getContext() {
        return activity;
    }

    public List<AuthorizeListener> getListeners() {
        return new ArrayList<>(listeners);
    }
}
