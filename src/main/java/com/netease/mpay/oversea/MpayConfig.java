/*
 * Two enums of fixed locale codes: GameRegion wraps a two-letter region string, and GameLanguage
 * pairs a language code with a region code and an integer index.
 */
package com.netease.mpay.oversea;

/**
 * MPay配置
 */
public class MpayConfig {

    /**
     * 地区代码定义
     */
    public enum GameRegion {
        /** 日本 */
        RegionJP("JP"),
        /** 美国 */
        RegionUS("US"),
        /** 新加坡 */
        RegionSG("SG");

        private String region;

        GameRegion(String region) {
            this.region = region;
        }

        public String getRegion() {
            return region;
        }
    }

    /**
     * 语言-地区代码定义
     */
    public enum GameLanguage {
        /** 中文-中国 */
        ZH_CN(0, "ZH", "CN"),
        /** 中文-中国香港 */
        ZH_HK(1, "ZH", "HK"),
        /** 中文-中国台湾 */
        ZH_TW(2, "ZH", "TW"),
        /** 英文-美国 */
        EN(3, "EN" , "US"),
        /** 日文-日本 */
        JA(4, "JA" , "JP");

        private String region;
        private String language;
        private int localeIndex;

        /**
         * The index is passed in explicitly rather than taken from ordinal(). It equals the
         * declaration order only for the constants listed here (JA gives 4), so reordering the
         * constants keeps each index unchanged.
         */
        GameLanguage(int index, String language, String region) {
            this.region = region;
            this.language = language;
            this.localeIndex = index;
        }

        public String getLanguage() {
            return language;
        }

        public String getRegion() {
            return region;
        }

        public int index() {
            return localeIndex;
        }
    }

}
