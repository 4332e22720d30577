/*
 * Result model for a logged-in account as returned by an account request. LoginTask copies its
 * fields into the stored login record, and callers read uid, accessToken, securityEmail and
 * loginTypes from it.
 */
package com.netease.mpay.oversea.auth.model;

import com.netease.mpay.oversea.login2.ApiResult;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;

public class UserInfo extends ApiResult {
    public String uid;
    public String username;
    public String token;
    public String accessToken;
    public String securityEmail = "";
    public String boundAccountIds;
    /**
     * The constructor does not set this, so it stays UNKNOWN until a task assigns it. LoginTask
     * sets it from the cached record or forces GUEST.
     */
    public LoginType currentLoginType = LoginType.UNKNOWN;
    public ArrayList<LoginType> loginTypes;
    public String confirmMessage;
    public boolean quickLoginEnabled;

    /**
     * LoginTask does not cache the account locally when this equals 2.
     */
    public int guestBindNotice;
    public int minorStatus;
    public int ageStatus;

    public UserInfo(String uid, String username, String accessToken, String token, String securityEmail, String confirmMessage,
                    String boundAccountIds, int guestBindNotice, ArrayList<LoginType> loginTypes, boolean quickLoginEnabled, int minorStatus, int ageStatus) {
        this.uid = uid;
        this.username = username;
        this.accessToken = accessToken;
        this.token = token;
        this.securityEmail = securityEmail;
        this.loginTypes = loginTypes;
        this.boundAccountIds = boundAccountIds;
        this.guestBindNotice = guestBindNotice;
        this.confirmMessage = confirmMessage;
        this.quickLoginEnabled = quickLoginEnabled;
        this.minorStatus = minorStatus;
        this.ageStatus = ageStatus;
    }
}
