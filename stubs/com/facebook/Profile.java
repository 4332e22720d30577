/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in service that is not here): the user's
 * profile. Profiles are never fetched here, so none is ever current.
 */
package com.facebook;

public final class Profile {
    private Profile() {
    }
}
