/*
 * Mutable record of one protocol as filled by the provider: its sort and id, the downloaded
 * version and texts, a link, i18n dialog strings, a minor-change flag, and the URL and hash for a
 * later update-text download. The sort constants shape preference keys and file names. The name
 * constants are matched against each sub-protocol's ProtocolName.
 */
package com.netease.ntunisdk.external.protocol.data;

public class ProtocolInfo {
    public static final String SORT_BASE = "base";
    public static final String SORT_LICENSE = "license";
    public static final String SORT_PRIVACY = "privacy";

    public static final String NAME_PRIVACY = "隐私政策";
    public static final String NAME_LICENSE = "网易用户协议";

    public ProtocolInfo(String sort, int id) {
        this.sort = sort;
        this.id = id;
    }

    public String sort;
    public int id;
    public int version;
    public String text;
    public String text2;
    public String link;
    public String updateText;
    public GlobalInfo globalInfo;
    public boolean isMinorChange;
    public String fullTextUpdateBase64HttpsUrl;
    public String hashUpdate;
}
