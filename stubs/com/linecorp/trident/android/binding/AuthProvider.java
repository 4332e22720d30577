/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): whom a sign-in asks.
 */
package com.linecorp.trident.android.binding;

public enum AuthProvider {
    AuthProviderLINE
}
