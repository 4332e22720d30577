/*
 * Stand-in for Helpshift 4.8.1 (a customer support service that is not here): install options.
 */
package com.helpshift;

public final class InstallConfig {
    public static final class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
