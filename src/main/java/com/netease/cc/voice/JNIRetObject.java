/*
 * Carries a native call's result string, context and return value, defaulting to null, -1 and -1.
 */
package com.netease.cc.voice;

public class JNIRetObject {
    public String result = null;
    public int context = -1;
    public int retVal = -1;
}
