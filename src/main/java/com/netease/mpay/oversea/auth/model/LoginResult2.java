/*
 * Result model that gathers a token per login type for one account. putEntry stores the token
 * under its type, appends the type to loginTypes and overwrites lastAccount, so the account from
 * the last call wins.
 */
package com.netease.mpay.oversea.auth.model;

import android.support.annotation.Nullable;

import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginResult2 extends ApiResult {
    public static class TokenEntry {
        public String token;

        public TokenEntry(String token) {
            this.token = token;
        }
    }

    public HashMap<LoginType, TokenEntry> entries = new HashMap<>();
    public ArrayList<LoginType> loginTypes = new ArrayList<>();
    public String lastAccount = "";
    public String currentAccount = "";

    /**
     * If the same type is put twice, the map keeps only the newer entry, but loginTypes gets the
     * type added a second time.
     */
    public void putEntry(LoginType loginType, String account, TokenEntry entry) {
        entries.put(loginType, entry);
        loginTypes.add(loginType);
        lastAccount = account;
    }

    public boolean hasEntry(LoginType loginType) {
        // A null map, a missing key and a null entry all give false; getToken below returns null
        // in the same three cases.
        return null != entries && null != entries.get(loginType);
    }

    @Nullable
    public String getToken(LoginType loginType) {
        TokenEntry entry = null == entries ? null : entries.get(loginType);
        return null != entry ? entry.token : null;
    }
}
