/*
 * Stand-in for the VK Android SDK 1.x (a sign-in service that is not here): why a call failed.
 */
package com.vk.sdk.api;

public class VKError {
    public final int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "VKError{errorCode=" + errorCode + "}";
    }
}
