/*
 * Holds a mutable, process-wide last role info hash that starts as "NONE".
 */
package com.netease.mpay.oversea.common;

public class DefaultValues {
    public static String lastRoleInfoHash = "NONE";

}
