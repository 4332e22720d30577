/*
 * Stand-in for Login with Amazon (a sign-in service that is not here): a permission asked for.
 */
package com.amazon.identity.auth.device.api.authorization;

public class Scope {
    final String name;

    Scope(String name) {
        this.name = name;
    }
}
