/*
 * Stand-in for Helpshift 4.8.1 (a customer support service that is not here): the provider of all
 * of Helpshift's parts, handed to Core.init.
 */
package com.helpshift;

public final class All {
    private static final All INSTANCE = new All();

    public static All getInstance() {
        return INSTANCE;
    }
}
