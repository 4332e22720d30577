/*
 * Static helpers that turn a boolean into "1" or "0" text and treat status 2 alone as OK.
 */
package com.netease.mpay.oversea.common;

public class Helpers {

    public static class BoolToText{
        public static String toText(boolean value) {
            return "" + (value ? 1 : 0);
        }
    }

    public static class StatusCheck {
        public static boolean isStatusOk(int status) {
            return status == 2 ;
        }
    }
}
