/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): the activity base
 * the SDK starts its sign-in page from; the page's activity result ends the pending sign-in.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TridentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TridentSDK.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AuthManager.REQUEST_CODE) {
            AuthManager.getInstance().onSignInResult(resultCode);
        }
    }
}
