/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here): the signed-in user.
 */
package com.linecorp.linesdk;

public final class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
