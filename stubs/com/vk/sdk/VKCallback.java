/*
 * Stand-in for the VK Android SDK 1.x (a sign-in service that is not here): receives a call's answer.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
    void onResult(T result);

    void onError(VKError error);
}
