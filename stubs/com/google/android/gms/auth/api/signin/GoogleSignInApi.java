/*
 * Stand-in for Google Play services 15 auth (a sign-in service that is not here). The sign-in page
 * is not here: its intent carries the account of this device (an id made from the app's package)
 * and what the client asks for, and handed back as the activity result's data it is the page's
 * answer; no data (a cancelled page) gives status 12501. A server auth code is made from the
 * server client id, the account and a counter. The signed-in account stays until signOut, and a
 * silent sign-in answers from it (status 4 when nobody is signed in).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    private static final String ACCOUNT = "account";
    private static int codes;
    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getSignInOptions();
        String account = String.valueOf(100000000000000000L + Math.abs((long) client.getContext().getPackageName().hashCode()));
        return new Intent("com.google.android.gms.auth.SIGN_IN").putExtra(ACCOUNT, account)
                .putExtra("serverClientId", options.serverClientId).putExtra("email", options.email)
                .putStringArrayListExtra("scopes", options.scopes);
    }

    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(ACCOUNT)) {
            return new GoogleSignInResult(new Status(12501), null);
        }
        signedIn = account(data.getStringExtra(ACCOUNT), data.getStringExtra("serverClientId"),
                data.getBooleanExtra("email", false));
        return new GoogleSignInResult(new Status(0), signedIn);
    }

    public synchronized OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (signedIn == null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(new Status(4), null));
        }
        GoogleSignInOptions options = client.getSignInOptions();
        signedIn = account(signedIn.getId(), options.serverClientId, options.email);
        return new OptionalPendingResult<>(new GoogleSignInResult(new Status(0), signedIn));
    }

    public synchronized void signOut(GoogleApiClient client) {
        signedIn = null;
    }

    public synchronized boolean isSignedIn() {
        return signedIn != null;
    }

    private static GoogleSignInAccount account(String id, String serverClientId, boolean email) {
        String code = serverClientId == null ? null
                : "4/" + Integer.toHexString((serverClientId + id).hashCode()) + "." + (++codes);
        return new GoogleSignInAccount(id, code, "Player " + id, email ? "player" + id + "@example.com" : null);
    }
}
