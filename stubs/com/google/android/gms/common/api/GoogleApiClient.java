/*
 * Stand-in for Google Play services 15 (a sign-in and games service that is not here). Connecting
 * succeeds at once (optional sign-in mode); an API that needs a signed-in user (Games) counts as
 * connected only while a user is signed in, otherwise its connection result asks for the sign-in page.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;
    private static final int SIGN_IN_REQUIRED = 4;

    private final Context context;
    private final Set<Api> apis;
    private final GoogleSignInOptions signInOptions;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        signInOptions = builder.signInOptions;
        callbacks = builder.callbacks;
    }

    public void connect(int signInMode) {
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api) && (!api.signInRequired || Auth.GoogleSignInApi.isSignedIn());
    }

    public ConnectionResult getConnectionResult(Api api) {
        if (hasConnectedApi(api)) {
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }
        return new ConnectionResult(SIGN_IN_REQUIRED, Auth.GoogleSignInApi.getSignInIntent(this));
    }

    public Context getContext() {
        return context;
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api> apis = new HashSet<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addApi(Api api, GoogleSignInOptions options) {
            signInOptions = options;
            return addApi(api);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
