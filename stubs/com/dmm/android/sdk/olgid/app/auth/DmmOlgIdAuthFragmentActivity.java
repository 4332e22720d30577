/*
 * Stand-in for the DMM OLG ID SDK (a sign-in service that is not here): its login page, which the
 * program also probes by name. The page answers RESULT_OK: the user has logged in.
 */
package com.dmm.android.sdk.olgid.app.auth;

import android.app.Activity;
import android.os.Bundle;

public class DmmOlgIdAuthFragmentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
