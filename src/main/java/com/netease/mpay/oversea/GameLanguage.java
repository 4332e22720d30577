/*
 * The game's language: a language code, a region code and an index, plus the font the game wants
 * its texts in.
 */
package com.netease.mpay.oversea;

public enum GameLanguage {
    ZH_CN(0, "ZH", "CN"),
    ZH_HK(1, "ZH", "HK"),
    ZH_TW(2, "ZH", "TW"),
    EN(3, "EN", "US"),
    JA(4, "JA", "JP"),
    KO(5, "KO", "KR"),
    PT(6, "PT", "PT"),
    RU(7, "RU", "RU"),
    DE(8, "DE", "DE"),
    ES(9, "ES", "ES"),
    TH(10, "TH", "TH"),
    VI(11, "VI", "VN"),
    TR(12, "TR", "TR"),
    HI(13, "HI", "IN"),
    IN(14, "IN", "ID");

    private final String region;
    private final String language;
    private String fontPath;

    GameLanguage(int index, String language, String region) {
        this.region = region;
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    /** As in "en_US". */
    public String getLanguageRegion() {
        return language.toLowerCase() + "_" + region;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getFont() {
        return fontPath;
    }
}
