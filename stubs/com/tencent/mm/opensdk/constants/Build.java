/*
 * Stand-in for the WeChat OpenSDK (a sign-in service that is not here): its build class, which the
 * program probes by name to see whether the SDK is present.
 */
package com.tencent.mm.opensdk.constants;

public final class Build {
    private Build() {
    }
}
