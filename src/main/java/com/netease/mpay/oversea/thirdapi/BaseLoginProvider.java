/*
 * Default provider base: attach does nothing, every activity counts as supported, and subclasses
 * fill uiCallback for getUiCallback to return.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.ui.LoginEventAdapter;

public abstract class BaseLoginProvider implements ThirdPartyLogin {
    protected LoginEventAdapter uiCallback;

    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public boolean isSupported(Activity activity) {
        return true;
    }

    /**
     * Declared final, so subclasses assign uiCallback instead of overriding the getter.
     */
    @Override
    public final LoginEventAdapter getUiCallback() {
        return uiCallback;
    }
}
