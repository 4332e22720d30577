/*
 * Stand-in for the VK Android SDK 1.x (a sign-in service that is not here). login starts the VK
 * authorization page for a result; the result code handed to onActivityResult is the page's
 * answer. RESULT_OK signs in the user of this device (an id made from the package and app id)
 * with the asked scopes, a token made from the id, scopes and a counter, and an e-mail when that
 * scope was asked; any other result reports an error.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

import java.util.Arrays;

public class VKSdk {
    private static final int REQUEST_CODE = 0x7601;
    private static final int CANCELED = -102;
    private static int appId;
    private static String apiVersion;
    private static String userId;
    private static String[] askedScopes = new String[0];
    private static int issued;

    public static synchronized void customInitialize(Context context, int vkAppId, String vkApiVersion) {
        appId = vkAppId;
        apiVersion = vkApiVersion;
        userId = String.valueOf(Math.abs((context.getPackageName() + appId).hashCode()));
    }

    public static synchronized void login(Activity activity, String... scopes) {
        askedScopes = scopes;
        activity.startActivityForResult(new Intent("com.vk.sdk.LOGIN").putExtra("client_id", appId)
                .putExtra("v", apiVersion).putExtra("scope", TextUtils.join(",", scopes)), REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new VKError(CANCELED));
            return true;
        }
        VKAccessToken token;
        synchronized (VKSdk.class) {
            String email = Arrays.asList(askedScopes).contains("email") ? "id" + userId + "@example.com" : null;
            token = new VKAccessToken(userId + "." + (++issued) + "." + Integer.toHexString(Arrays.hashCode(askedScopes)),
                    userId, email, askedScopes);
        }
        VKAccessToken.setCurrent(token);
        callback.onResult(token);
        return true;
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    public static void logout() {
        VKAccessToken.setCurrent(null);
    }
}
