/*
 * Plain holder for the four localized dialog strings read from a protocol's i18n object.
 */
package com.netease.ntunisdk.external.protocol.data;

public class GlobalInfo {
    public String title;
    public String confirm;
    public String accept;
    public String reject;
}
