/*
 * Integer codes 0 to 3 for protocol types, exposed as interface constants.
 */
package com.netease.ntunisdk.external.protocol.data;

public interface ProtocolType {
    int DEFAULT = 0;
    int LONGE = 1;
    int ENVOYE = 2;
    int ANDROID_CHANNEL = 3;
}
