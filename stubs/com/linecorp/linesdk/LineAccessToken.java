/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here): an access token.
 */
package com.linecorp.linesdk;

public final class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
