/*
 * Holds the parsed minor and age statuses plus an alert message.
 */
package com.netease.mpay.oversea.minor.api;

import com.netease.mpay.oversea.login2.ApiResult;

public class MinorStatusResult extends ApiResult {
    public int minorStatus;
    public int ageStatus;
    public String alertMsg;

    public MinorStatusResult(int minorStatus, int ageStatus, String alertMsg) {
        this.minorStatus = minorStatus;
        this.ageStatus = ageStatus;
        this.alertMsg = alertMsg;
    }

    /**
     * Only the value 1 counts, so a missing age_status, parsed as 0, reads as unconfirmed.
     */
    public boolean isAgeConfirmed() {
        return ageStatus == 1;
    }
}
