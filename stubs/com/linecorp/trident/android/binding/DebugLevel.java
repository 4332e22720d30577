/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): log level.
 */
package com.linecorp.trident.android.binding;

public enum DebugLevel {
    DebugLevelTrace
}
