/*
 * Stand-in for Helpshift 4.8.1 (a customer support service that is not here): an install refused.
 */
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
