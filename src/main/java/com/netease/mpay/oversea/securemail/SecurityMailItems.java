/*
 * Defines the page modes of the security-mail flows and builds the PageEntry objects that move
 * through them. The create*Entry methods make the home-list entries, each with a mode equal to its
 * item's show type and a select listener attached. nextStep then maps an entry to the page that
 * follows it. The link flow runs 101→102→103, the modify flow 111→112→113→114 and the restore flow
 * 121→122. nextStep suspends the session on the step into either of the first two flows' result
 * pages.
 */
package com.netease.mpay.oversea.securemail;

import android.content.Context;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageConfig;
import com.netease.mpay.oversea.ui.page.PageEntry;

public class SecurityMailItems {

    // Page modes of the setting, modifying and restoring flows
    static final int MODE_LINK_EMAIL = 101;
    static final int MODE_VERIFY_CODE = MODE_LINK_EMAIL + 1;
    static final int MODE_VERIFIED = MODE_LINK_EMAIL + 2;
    /**
     * Each flow is offset from MODE_LINK_EMAIL in steps of ten, so its modes are consecutive
     * within their own block of ten.
     */
    static final int MODE_MODIFY_EMAIL = MODE_LINK_EMAIL + 10;
    static final int MODE_MODIFY_INPUT_MAIL = MODE_LINK_EMAIL + 11;
    static final int MODE_MODIFY_VERIFY_CODE = MODE_LINK_EMAIL + 12;
    static final int MODE_MODIFIED = MODE_LINK_EMAIL + 13;
    static final int MODE_RESTORE_ACCOUNT = MODE_LINK_EMAIL + 20;
    static final int MODE_RESTORE_VERIFY_CODE = MODE_LINK_EMAIL + 21;

    /**
     * Maps a page name to a type. "security_email" gives 100, which is none of the declared modes,
     * and "restore_account" gives MODE_RESTORE_ACCOUNT (121). Null or any other name gives 0, and
     * isValidStep is false for both 100 and 0.
     */
    public static int typeFromName(String name) {
        if (name != null && name.equals("security_email")) {
            return 100;
        } else if (name != null && name.equals("restore_account")) {
            return MODE_RESTORE_ACCOUNT;
        } else {
            return 0;
        }
    }

    /**
     * The signature takes title before showType, but PageConfig receives showType before title.
     * Every other PageConfig argument is the same fixed value for all items.
     */
    private static PageConfig buildItem(String name, String logoUrl, String title, int showType) {
        return new PageConfig(name, logoUrl, showType, title, 1, 2, "", "", "", "", "", true);
    }


    private static PageConfig buildSettingItem(Context context) {
        return buildItem("setting", "security_email", context.getString(R.string.netease_mpay_oversea__safe_mail_setting), MODE_LINK_EMAIL);
    }

    /**
     * Returns a new entry for the following mode, reusing the current entry's key and text with
     * show type 0. It returns null for a last step (103, 114, 122) or an unknown mode, so callers
     * must check for null. For example, MODE_MODIFY_EMAIL (111) becomes a "security_input_mail"
     * page with mode 112.
     */
    static PageEntry nextStep(PageEntry pageEntry, TransmissionData.LoginData loginData) {
        switch (pageEntry.mode) {
            case MODE_LINK_EMAIL: {
                PageConfig pageConfig = buildItem("security_input_code", pageEntry.key, pageEntry.text, 0);
                pageEntry = new PageEntry(MODE_VERIFY_CODE, pageConfig, loginData);
            }
            break;
            case MODE_VERIFY_CODE: {
                // The session is suspended only on the steps into a result page, here and in the
                // modify flow; the restore flow never suspends it.
                SdkManager.getSession().setSuspended(true);

                PageConfig pageConfig = buildItem("security_result", pageEntry.key, pageEntry.text, 0);
                pageEntry = new PageEntry(MODE_VERIFIED, pageConfig, loginData);
            }
            break;
            case MODE_MODIFY_EMAIL: {
                PageConfig pageConfig = buildItem("security_input_mail", pageEntry.key, pageEntry.text, 0);
                pageEntry = new PageEntry(MODE_MODIFY_INPUT_MAIL, pageConfig, loginData);
            }
            break;
            case MODE_MODIFY_INPUT_MAIL: {
                PageConfig pageConfig = buildItem("security_input_code", pageEntry.key, pageEntry.text, 0);
                pageEntry = new PageEntry(MODE_MODIFY_VERIFY_CODE, pageConfig, loginData);
            }
            break;
            case MODE_MODIFY_VERIFY_CODE: {
                SdkManager.getSession().setSuspended(true);

                PageConfig pageConfig = buildItem("security_result", pageEntry.key, pageEntry.text, 0);
                pageEntry = new PageEntry(MODE_MODIFIED, pageConfig, loginData);
            }
            break;
            case MODE_RESTORE_ACCOUNT: {
                PageConfig pageConfig = buildItem("security_input_code", pageEntry.key, pageEntry.text, 0);
                pageEntry = new PageEntry(MODE_RESTORE_VERIFY_CODE, pageConfig, loginData);
            }
            break;
            default:
                pageEntry = null;
                break;
        }

        return pageEntry;
    }

    /**
     * True for exactly the nine declared modes: 101–103, 111–114 and 121–122.
     */
    public static boolean isValidStep(int step) {
        switch (step) {
            case MODE_LINK_EMAIL:
            case MODE_VERIFY_CODE:
            case MODE_VERIFIED:
            case MODE_MODIFY_EMAIL:
            case MODE_MODIFY_INPUT_MAIL:
            case MODE_MODIFY_VERIFY_CODE:
            case MODE_MODIFIED:
            case MODE_RESTORE_ACCOUNT:
            case MODE_RESTORE_VERIFY_CODE:
                return true;
            default:
                return false;
        }
    }


    private static PageConfig buildEditItem(Context context) {
        return buildItem("modify", "security_email", context.getString(R.string.netease_mpay_oversea__safe_mail_edit), MODE_MODIFY_EMAIL);
    }

    /**
     * The edit entry starts the modify flow at 111, the setting entry the link flow at 101, and
     * the retrieve entry the restore flow at 121.
     */
    static PageEntry createEditEntry(Context context, TransmissionData.LoginData loginData, PageEntry.SelectListener selectListener) {
        PageEntry entry = new PageEntry(MODE_MODIFY_EMAIL, buildEditItem(context), loginData);
        entry.selectListener = selectListener;
        return entry;
    }

    static PageEntry createSettingEntry(Context context, TransmissionData.LoginData loginData, PageEntry.SelectListener selectListener) {
        PageEntry entry = new PageEntry(MODE_LINK_EMAIL, buildSettingItem(context), loginData);
        entry.selectListener = selectListener;
        return entry;
    }


    private static PageConfig buildRetrieveItem(Context context) {
        return buildItem("restore_account", "security_email", context.getString(R.string.netease_mpay_oversea__safe_mail_retrieving), MODE_RESTORE_ACCOUNT);
    }

    public static PageEntry createRetrieveEntry(Context context, TransmissionData.LoginData loginData, PageEntry.SelectListener selectListener) {
        PageEntry entry = new PageEntry(MODE_RESTORE_ACCOUNT, buildRetrieveItem(context), loginData);
        entry.selectListener = selectListener;
        return entry;
    }

}
