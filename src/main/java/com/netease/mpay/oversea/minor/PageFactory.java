/*
 * Maps the verification step names to page entries and back. The four step pages differ only in
 * their name and a matching number from 0 to 3, used both as the entry index and as the config
 * status. pageName and createPage invert each other for those four names. pageName's fallback,
 * "lvu_query", has no page here.
 */
package com.netease.mpay.oversea.minor;

import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageConfig;
import com.netease.mpay.oversea.ui.page.PageEntry;

public class PageFactory {
    /**
     * The second argument becomes the config's url and the fourth its iconUrl, so the tracking id
     * fills the url slot.
     */
    private static PageConfig newPageInfo(String name, String url, String iconUrl, int status) {
        // Argument order here is name, url, status, iconUrl, then fixed values that are identical
        // for every page.
        return  new PageConfig(name, url, status, iconUrl, 1, 2, "", "", "", "", "", true);
    }

    public static PageEntry personInfoPage(String trackingId, TransmissionData.LoginData loginData) {
        return new PageEntry(0, newPageInfo("lvu_person_info", trackingId, "", 0), loginData);
    }

    public static PageEntry mailInputPage(String trackingId, TransmissionData.LoginData loginData) {
        return new PageEntry(1, newPageInfo("lvu_input_mail", trackingId, "", 1), loginData);
    }

    public static PageEntry uploadImagePage(String trackingId, TransmissionData.LoginData loginData) {
        return new PageEntry(2, newPageInfo("lvu_upload_image", trackingId, "", 2), loginData);
    }

    public static PageEntry waitingResultPage(String trackingId, TransmissionData.LoginData loginData) {
        return new PageEntry(3, newPageInfo("lvu_waiting_result", trackingId, "", 3), loginData);
    }

    // Returns null for a page name that has no page of its own.
    public static PageEntry createPage(String status, String tracingId, TransmissionData.LoginData data) {
        switch (status) {
            case "lvu_input_mail":
                return mailInputPage(tracingId, data);
            case "lvu_person_info":
                return personInfoPage(tracingId, data);
            case "lvu_upload_image":
                return uploadImagePage(tracingId, data);
            case "lvu_waiting_result":
                return waitingResultPage(tracingId, data);
            default:
                return null;
        }
    }

    // Unknown indices fall back to the query step.
    public static String pageName(int type) {
        switch (type) {
            case 0: return "lvu_person_info";
            case 1: return "lvu_input_mail";
            case 2: return "lvu_upload_image";
            case 3: return "lvu_waiting_result";
            default:
                return "lvu_query";
        }
    }

}
