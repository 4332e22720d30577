/*
 * Stand-in for the AppsFlyer SDK 4.x (an ad attribution service that is not here): log levels.
 */
package com.appsflyer;

public final class AFLogger {
    public enum LogLevel { VERBOSE }
}
