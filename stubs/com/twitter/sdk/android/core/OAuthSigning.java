/*
 * Stand-in for Twitter Kit 3 (a sign-in service that is not here): OAuth Echo headers for the
 * verify-credentials call, signed (OAuth 1.0a, HMAC-SHA1) with the app's and the user's secrets.
 */
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {
    private static final String VERIFY_CREDENTIALS = "https://api.twitter.com/1.1/account/verify_credentials.json";
    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        TreeMap<String, String> oauth = new TreeMap<>();
        oauth.put("oauth_consumer_key", authConfig.consumerKey);
        oauth.put("oauth_nonce", Long.toHexString(System.nanoTime()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_token", authToken.token);
        oauth.put("oauth_version", "1.0");
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            params.append(params.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        oauth.put("oauth_signature", sign("GET&" + encode(VERIFY_CREDENTIALS) + "&" + encode(params.toString())));
        StringBuilder header = new StringBuilder("OAuth");
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            header.append(header.length() == 5 ? " " : ", ").append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS);
        headers.put("X-Verify-Credentials-Authorization", header.toString());
        return headers;
    }

    private String sign(String base) {
        try {
            String key = encode(authConfig.consumerSecret) + "&" + encode(authToken.secret);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
