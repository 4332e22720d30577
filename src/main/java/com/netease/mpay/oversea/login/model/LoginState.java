/*
 * Keeps a saved login preference record: an enabled flag, an auto-login flag, a token with its
 * validity, and a checked flag that can be switched on but never off. parse and serialize map
 * these to keys "1" to "5" of a string map encoded by MapCodec, writing booleans as "1" or "0".
 */
package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.login.MapCodec;

import java.util.HashMap;

public class LoginState {

    public String token;
    public boolean tokenValid = false;
    public boolean autoLogin = false;

    public boolean enabled = true;
    
    private boolean checked = false;

    /**
     * A map of the wrong type yields a fresh default state, but an empty map yields null; each
     * field keeps its default unless its key is present and non-empty.
     */
    public static LoginState parse(byte[] data) {
        HashMap<String,String> map = null;
        try {
            map = MapCodec.checkMap((HashMap) MapCodec.deserialize(data), String.class, String.class);
        } catch (ClassCastException e) {
            return new LoginState();
        }
        if (null == map || map.isEmpty()) {
            return null;
        }
        String enabled = map.remove("1");
        String autoLogin = map.remove("2");
        String token = map.remove("3");
        String tokenValid = map.remove("4");
        String check = map.remove("5");
        LoginState state = new LoginState();
        if (!TextUtils.isEmpty(enabled)) {
            state.enabled = !enabled.equals("0");
        }
        if (!TextUtils.isEmpty(autoLogin))
            state.autoLogin = (!autoLogin.equals("0")? true:false);
        // The token is only restored together with its validity; either one missing leaves both at
        // their defaults.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenValid)) {
            state.token = token;
            state.tokenValid = !tokenValid.equals("0");
        }
        if (!TextUtils.isEmpty(check))
            state.checked = (check.equals("1") ? true : false);
        return state;

    }

    /**
     * An empty token is ignored, so a stored token can only be removed by reset.
     */
    public void setToken(String token, boolean valid) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        this.token = token;
        this.tokenValid = valid;
    }

    /**
     * Once checked is true it stays true; a false argument can never clear it.
     */
    public void lockChecked(boolean checked) {
        if (!this.checked) {
            this.checked = checked;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * True only when both tokens are non-empty, equal, and the stored one is marked valid.
     */
    public boolean matchesToken(String token) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(this.token) && this.token.equals(token)) {
            return tokenValid;
        }
        return false;
    }

    public void reset() {
        token = null;
        tokenValid = false;
    }

    public byte[] serialize () {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("1", enabled ? "1" : "0");
        map.put("2", autoLogin ? "1" : "0");
        map.put("5", checked ? "1" : "0");
        // With no token, both "3" and "4" are left out, matching parse, which needs both.
        if (!TextUtils.isEmpty(token)) {
            map.put("4", tokenValid ? "1" : "0");
            map.put("3", token);
        }
        return MapCodec.serialize(map);
    }
}
