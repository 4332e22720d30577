/*
 * Stand-in for the DMM OLG ID SDK (a sign-in service that is not here): the step an OLG ID request
 * failed at.
 */
package com.dmm.android.sdk.olgid;

public enum DmmGetOlgIdProgress {
    CheckInternalSession
}
