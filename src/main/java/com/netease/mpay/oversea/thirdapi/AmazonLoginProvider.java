/*
 * Provides Amazon sign-in through Login with Amazon. login creates a RequestContext, attaches a
 * reusable AmazonAuthListener and installs a UI callback for cancel and back. It then either
 * fetches a token silently with getToken, or starts interactive authorization, whose result
 * arrives through the listener. Scopes are derived from the session's configured Amazon scopes,
 * and every outcome reaches the caller through LoginResults.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.ui.LoginEventAdapter;

import java.util.ArrayList;

public class AmazonLoginProvider extends BaseLoginProvider {
    /**
     * Recreated on each login call for the current activity; the UI callback's onCancel resumes
     * it.
     */
    private RequestContext requestContext;

    /**
     * Created on the first login and registered on each new requestContext; later logins swap
     * the listener it reports to.
     */
    private AmazonAuthListener authListener;

    /**
     * Silent token request; the SDK answers through this anonymous Listener, not through
     * authListener.
     */
    private void authorizeWithToken(final Activity activity, final Scope[] scopes, @Nullable final LoginListener listener) {

        AuthorizationManager.getToken(activity, scopes, new Listener<AuthorizeResult, AuthError>() {
            @Override
            public synchronized void onError(AuthError authError) {
                notifyFailure(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
            }

            @Override
            public synchronized void onSuccess(AuthorizeResult authorizeResult) {
                handleAuthResult(authorizeResult, listener);
            }
        });
    }

    /**
     * Success needs a non-empty access token. The user id is optional and stays null when the
     * result carries no user, so a caller may get a token with a null uid.
     */
    private void handleAuthResult(AuthorizeResult authorizeResult, @Nullable LoginListener listener) {
        String accessToken = null;
        if (authorizeResult != null && !TextUtils.isEmpty((accessToken = authorizeResult.getAccessToken()))) {
            String userId = null;
            if(authorizeResult.getUser() != null) {
                userId = authorizeResult.getUser().getUserId();
            }

            LoginResults.notifySuccess(userId, accessToken, listener);

        } else {
            notifyFailure(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
        }
    }

    private void notifyFailure(LoginError error, @Nullable LoginListener listener) {
        LoginResults.notifyFailure(error, listener);
    }

    /**
     * shouldSyncToken selects the silent getToken path. Otherwise, authorize starts the
     * interactive flow, whose result comes back through the AmazonAuthListener registered on
     * requestContext, so login must create requestContext first.
     */
    private void authorize(Activity activity, boolean shouldSyncToken, LoginListener listener) {
        Scope[] scopes = buildScopes();

        if (shouldSyncToken) {
            authorizeWithToken(activity, scopes, listener);
        } else {
            Logger.log("amazon service: authorize");
            AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                    .addScopes(scopes)
                    .build());
        }

    }

    /**
     * Only the names profile, profile:user_id and postal_code are recognised; other names are
     * ignored. For example, a configured list of just "email" maps to nothing, and profile becomes
     * the single scope.
     */
    private Scope[] buildScopes() {
        ArrayList<Scope> scopes = new ArrayList<>();
        ArrayList<String> authorizedScopes = SdkManager.getSession().getChannelPermissions(LoginType.AMAZON);
        if (authorizedScopes != null && !authorizedScopes.isEmpty()) {
            if (authorizedScopes.contains("profile")) {
                scopes.add(ProfileScope.profile());
            }
            if (authorizedScopes.contains("profile:user_id")) {
                scopes.add(ProfileScope.userId());
            }
            if (authorizedScopes.contains("postal_code")) {
                scopes.add(ProfileScope.postalCode());
            }
        }
        if (scopes.size() < 1) {
            scopes.add(ProfileScope.profile());
        }
        return scopes.toArray(new Scope[scopes.size()]);
    }

    @Override
    public ArrayList<RequestParam> buildAuthParams(String appId, String accessToken) {
        ArrayList<RequestParam> params = new ArrayList<>();
        if (accessToken != null) {
            params.add(new StringParam("access_token", accessToken));
        }
        return params;
    }

    @Override
    public void release() {
    }

    /**
     * Silent sign-in that needs no RequestContext; its result comes through the getToken listener.
     */
    public void loginDefault(Activity activity, @Nullable LoginListener listener) {
        authorizeWithToken(activity, buildScopes(), listener);
    }

    @Override
    public void login(final Activity activity, boolean shouldSyncToken, final LoginListener listener) {
        requestContext = RequestContext.create(activity);
        // On later calls the existing listener is reused. setListener also clears its delivered
        // flag, so the next authorization result can reach the new caller.
        if (authListener == null) {
            authListener = new AmazonAuthListener();
        }
        authListener.setListener(listener);
        requestContext.registerListener(authListener);
        // Cancel resumes the RequestContext. Back press reports LOGIN_CANCEL and returns true to
        // consume the event.
        uiCallback = new LoginEventAdapter() {
            @Override
            public void onCancel() {
                if (requestContext != null) {
                    requestContext.onResume();
                }
            }

            @Override
            public boolean onBackPressed() {
                authListener.onCancel(null);
                return true;
            }
        };
        authorize(activity, shouldSyncToken, listener);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.AMAZON;
    }

    /**
     * Receives interactive authorization outcomes. Its synchronized methods and the delivered flag
     * allow at most one result per listener assignment, whichever of cancel, error or success
     * comes first.
     */
    private class AmazonAuthListener extends AuthorizeListener {
        private LoginListener listener;
        // Set once a result has been delivered to the current listener.
        private boolean delivered = false;

        public synchronized void setListener(LoginListener listener) {
            this.listener = listener;
            delivered = false;
        }

        @Override
        public synchronized void onCancel(AuthCancellation authCancellation) {
            Logger.log("amazon service: authorize cancel");
            if (!delivered) {
                notifyFailure(new LoginError(LoginError.Status.LOGIN_CANCEL), listener);
                delivered = true;
            }
        }

        @Override
        public synchronized void onError(AuthError authError) {
            Logger.log("amazon service: authorize error : " + (authError != null ? authError.getMessage() : ""));
            if (!delivered) {
                notifyFailure(new LoginError(LoginError.Status.LOGIN_FAILED), listener);
                delivered = true;
            }
        }

        @Override
        public synchronized void onSuccess(AuthorizeResult authorizeResult) {
            Logger.log("amazon service: authorize succeed");
            if (!delivered) {
                handleAuthResult(authorizeResult, listener);
                delivered = true;
            }
        }
    }
}
