/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here): the outcome of a call.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
