/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): the service phase.
 */
package com.linecorp.trident.android.binding;

public enum Phase {
    ReleasePhase
}
