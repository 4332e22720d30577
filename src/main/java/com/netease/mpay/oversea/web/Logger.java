/*
 * Logging helpers for the web package: logFormat writes a banner line for the category through
 * log, then passes each message to logObject.
 */
package com.netease.mpay.oversea.web;

class Logger {

    private static void logObject(Object object) {

    }

    public static void log(String log) {

    }

    public static void logFormat(String category, Object... messages) {
        log("\n\n\n" + "=========== " + category + " ===========" + "\n");

        for (Object object : messages) {
            logObject(object);
        }

    }

    public static void logThrowable(Throwable throwable) {
    }
}
