/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in service that is not here): would hear of
 * profile changes; no profile is ever fetched here, so it is never called.
 */
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
