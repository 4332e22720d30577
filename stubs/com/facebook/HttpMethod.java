/*
 * Stand-in for the Facebook Android SDK 4.x (a social graph service that is not here): the methods
 * of a graph request.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
