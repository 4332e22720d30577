/*
 * Carries the outcome of an unbind call: the account name, the bound ids as JSON text and the list
 * of bound login types. All three are set once in the constructor, and the list is handed out as
 * the same object, not a copy.
 */
package com.netease.mpay.oversea.l.api;

import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public class UnbindResult extends ApiResult {
    private ArrayList<LoginType> accountTypes;
    private String account;
    private String boundIds;

    public UnbindResult(String account, String boundIds, ArrayList<LoginType> accountTypes) {
        this.accountTypes = accountTypes;
        this.account = account;
        this.boundIds = boundIds;
    }
    public String getAccount() {
        return account;
    }

    public ArrayList<LoginType> getAccountTypes() {
        return accountTypes;
    }

    public String getBoundIds() {
        return boundIds;
    }
}
