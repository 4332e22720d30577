/*
 * Stand-in for the LINE SDK 5.x (a sign-in service that is not here): a permission a login asks for.
 */
package com.linecorp.linesdk;

public final class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
