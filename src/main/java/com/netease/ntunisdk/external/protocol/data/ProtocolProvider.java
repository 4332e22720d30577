/*
 * Fetches a base protocol and its license and privacy sub-protocols from a JSON endpoint,
 * downloads their texts, saves them as files and tracks which version each user id has accepted.
 * checkLatestProtocol, or loadLocalProtocol for bundled asset texts, must run first to fill the
 * three ProtocolInfo fields. checkNeedShowProtocolByUid and saveConfirmByUid then read those
 * fields, and getProtocolText returns a text from memory or from its saved file. One
 * SharedPreferences file holds the latest downloaded version per protocol, the accepted
 * "id-version" string per user id, and a device-wide flag set on any acceptance.
 */
package com.netease.ntunisdk.external.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolProvider {
    private static final String TAG = "UniSDK-protocol-provider";
    private Context mContext;
    private SharedPreferences mPreferences;
    private ProtocolInfo mBaseProtocol;
    private static final String PROTOCOL_BASE_TXT = "unisdk_protocol_base_txt";
    private static final String PROTOCOL_BASE_TXT2 = "unisdk_protocol_base_txt2";

    private static final String PROTOCOL_PRIVACY_TXT = "unisdk_protocol_privacy_txt";
    private ProtocolInfo mPrivacyProtocol;

    private static final String PROTOCOL_LICENSE_TXT = "unisdk_protocol_license_txt";
    private ProtocolInfo mLicenseProtocol;

    /**
     * Request URL used by the last check; when the URL changes, all three held protocols are
     * discarded.
     */
    private String mCurCompactUrl;
    /**
     * Opens the private preferences file that stores downloaded versions, accepted versions and
     * the accept flag.
     */
    public ProtocolProvider(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
    /**
     * Uses the COMPACT_URL property when it has non-blank content, returning it untrimmed;
     * otherwise returns the built-in default endpoint.
     */
    private String getRequestUrl() {
        String compact_url = SdkMgr.getInst().getPropStr("COMPACT_URL");
        if (compact_url != null && !TextUtils.isEmpty(compact_url.trim())) {
            return compact_url;
        } else {
            return PROTOCOL_HOST_DEFAULT;
        }
    }
    public ProtocolInfo getBaseProtocol() {
        return mBaseProtocol;
    }
    public ProtocolInfo getLicenseProtocol() {
        return mLicenseProtocol;
    }
    public ProtocolInfo getPrivacyProtocol() {
        return mPrivacyProtocol;
    }
    /**
     * Fetches the base protocol JSON and then each listed sub-protocol, unless the URL is
     * unchanged and a base protocol is already held. The result replaces mBaseProtocol even when
     * the fetch fails, so a failed base fetch leaves it null, also over defaults set by
     * loadLocalProtocol.
     */
    public void checkLatestProtocol() {
        String request = getRequestUrl();
        UniSdkUtils.d(TAG, "Prop requestUrl = " + request);
        // First call: remember the URL and always fetch.
        if (TextUtils.isEmpty(mCurCompactUrl)) {
            mCurCompactUrl = request;
        } else if (mCurCompactUrl.equals(request)) {
            if (mBaseProtocol != null) {
                return;
            }
        } else {
            // URL changed: drop all three protocols so that values from the old endpoint do not
            // survive a partial fetch.
            mBaseProtocol = null;
            mLicenseProtocol = null;
            mPrivacyProtocol = null;
            mCurCompactUrl = request;
        }
        UniSdkUtils.d(TAG, "start check !! ");

        JSONObject baseObject = getProtocolFromServer(request);
        mBaseProtocol = parseProtocolJson(ProtocolInfo.SORT_BASE, baseObject);
        if (mBaseProtocol == null) {
            return;
        }

        // Without a SubProtocol array only the base protocol is refreshed; the license and privacy
        // fields keep their current values.
        JSONArray subProtocol = baseObject.optJSONArray("SubProtocol");
        if (subProtocol == null || subProtocol.length() <= 0) {
            return;
        }

        for (int i = 0; i < subProtocol.length(); i++) {
            JSONObject jsonObject = subProtocol.optJSONObject(i);
            String protocolName = jsonObject.optString("ProtocolName");
            String protocolUrl = jsonObject.optString("ProtocolUrl");
            if (!TextUtils.isEmpty(protocolUrl)) {
                protocolUrl = protocolUrl.trim();
            }
            // Each entry is fetched before its name is checked, so an entry named neither privacy
            // nor license still costs a request. A repeated name overwrites the earlier result,
            // even with null.
            JSONObject subObject = getProtocolFromServer(protocolUrl);
            if (ProtocolInfo.NAME_PRIVACY.equals(protocolName)) {
                mPrivacyProtocol = parseProtocolJson(ProtocolInfo.SORT_PRIVACY, subObject);
                if (mPrivacyProtocol != null) {
                    // The link is the trimmed sub-protocol URL itself.
                    mPrivacyProtocol.link = protocolUrl;
                    UniSdkUtils.i(TAG, "mPrivacyProtocol.link : " + mPrivacyProtocol.link);
                }
            } else if (ProtocolInfo.NAME_LICENSE.equals(protocolName)) {
                mLicenseProtocol = parseProtocolJson(ProtocolInfo.SORT_LICENSE, subObject);
                if (mLicenseProtocol != null) {
                    mLicenseProtocol.link  = protocolUrl;
                    UniSdkUtils.i(TAG, "mLicenseProtocol.link : " + mLicenseProtocol.link);
                }
            }
        }

    }
    /**
     * Returns null on an empty response or on a body that does not parse as a JSON object.
     */
    private JSONObject getProtocolFromServer(String request) {
        String doGet = NetUtil.doGet(request);
        UniSdkUtils.i(TAG, "getProtocolFromServer : \n" + doGet);
        if (TextUtils.isEmpty(doGet)) {
            return null;
        }
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(doGet);
        } catch(JSONException e) {
            UniSdkUtils.e(TAG, "jsonException >> " + e.getMessage());
        }
        return jObject;
    }
    /**
     * Returns null only when the JSON or its VersionId object is missing. VersionId.Id becomes the
     * protocol id, while the top-level Id is the version compared with the locally stored one.
     */
    private ProtocolInfo parseProtocolJson(String sort, JSONObject jObject) {
        UniSdkUtils.i(TAG, "start parse : " + sort);
        if (jObject == null) {
            return null;
        }
        JSONObject versionId = jObject.optJSONObject("VersionId");
        if (versionId == null) {
            return null;
        }
        int id = versionId.optInt("Id");
        UniSdkUtils.i(TAG, "id = " + id);
        ProtocolInfo protocolInfo = new ProtocolInfo(sort, id);
        JSONObject i18n = jObject.optJSONObject("i18n");
        if (i18n != null) {
            GlobalInfo globalInfo = new GlobalInfo();
            globalInfo.title = i18n.optString("unisdk_protocol_title");
            globalInfo.confirm = i18n.optString("unisdk_protocol_confirm");
            globalInfo.accept = i18n.optString("unisdk_protocol_accept");
            globalInfo.reject = i18n.optString("unisdk_protocol_reject");
            protocolInfo.globalInfo = globalInfo;
        }

        protocolInfo.isMinorChange = jObject.optBoolean("IsMinorChange", false);

        String fullTextThanksUrl = jObject.optString("FullTextThanksBase64HttpsUrl");
        if (!TextUtils.isEmpty(fullTextThanksUrl)) {
            // The thanks text is Base64-decoded; when HashThanks is absent, optString gives an
            // empty string and the text is returned without an MD5 check.
            protocolInfo.text2 = download(fullTextThanksUrl, jObject.optString("HashThanks"));
        }
        // Kept so that checkNeedShowProtocolByUid can download the update text later.
        protocolInfo.fullTextUpdateBase64HttpsUrl = jObject.optString("FullTextUpdateBase64HttpsUrl");
        protocolInfo.hashUpdate = jObject.optString("HashUpdate");

        int latestVersion = jObject.optInt("Id");
        UniSdkUtils.i(TAG, "version = " + latestVersion);
        String key = getPreferencesKey(sort, id);
        int localVersion = mPreferences.getInt(key, 0);
        UniSdkUtils.i(TAG, "localVersion = " + localVersion);

        // Example: with nothing stored (0), or with 3 stored and latest 5, the text is downloaded.
        // With 5 stored and latest 5 the download is skipped and text stays null, so
        // getProtocolText reads the saved file for version 5.
        boolean needUpdateProtocol = (localVersion <= 0 || latestVersion > localVersion);
        UniSdkUtils.i(TAG, "needUpdateProtocol = " + needUpdateProtocol);

        if (needUpdateProtocol) {
            String protocolText = downProtocolText(jObject);
            UniSdkUtils.i(TAG, "latest protocol text :\n" + protocolText);
            if (!TextUtils.isEmpty(protocolText)) {
                String latestPath = getProtocolTextSavePath(sort, id, latestVersion);
                UniSdkUtils.i(TAG, "latest protocol path = " + latestPath);
                // The stored version only advances once the text file for that version has been
                // written.
                if (FileUtil.writeFile(latestPath, protocolText)) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putInt(key, latestVersion);
                    editor.commit();
                    UniSdkUtils.i(TAG, String.format("Protocol-%d,version-%d commit !", id, latestVersion));
                    protocolInfo.version = latestVersion;
                    protocolInfo.text = protocolText;
                    return protocolInfo;
                } else {
                    UniSdkUtils.e(TAG, "save ProtocolText error");
                }
            } else {
                UniSdkUtils.e(TAG, "down ProtocolText error");
            }
        }
        // Reached when no update is needed or the download or write failed; the protocol keeps the
        // stored version (0 if none) and has no in-memory text.
        protocolInfo.version = localVersion;
        return protocolInfo;
    }
    /**
     * Prefers the Base64 URL, which is decoded and checked against Hash. Otherwise it falls back
     * to the plain-text URL, whose response is returned as fetched, with no decoding or check.
     */
    private String downProtocolText(JSONObject jsonObject) {
        String fullTextBase64Url = jsonObject.optString("FullTextBase64HttpsUrl");

        if (!TextUtils.isEmpty(fullTextBase64Url)) {
            UniSdkUtils.i(TAG, "fullTextBase64Url = " + fullTextBase64Url);
            // A missing Hash gives an empty string, so the text is then decoded without an MD5
            // check.
            return download(fullTextBase64Url, jsonObject.optString("Hash"));
        }

        String fullTextUrl = jsonObject.optString("FullTextHttpsUrl");
        if (TextUtils.isEmpty(fullTextUrl)) {
            return null;
        }
        return download(fullTextUrl, null);
    }
    /**
     * The md5 argument selects the mode. Null returns the response as is. Empty decodes it from
     * Base64 as UTF-8. Non-empty also requires the MD5 of the decoded text to match, ignoring
     * case, and otherwise returns null. Any decode failure returns null.
     */
    private String download(String url, String md5) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String doGet = NetUtil.doGet(url);
        if (TextUtils.isEmpty(doGet)) {
            return null;
        }
        if (md5 == null) {
            return doGet;
        }
        String template;
        try {
            template = new String(Base64.decode(doGet, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return null;
        }
        if (TextUtils.isEmpty(md5)) {
            return template;
        }
        String textMd5 = md5(template);
        UniSdkUtils.i(TAG, "textMd5 = " + textMd5);
        if (md5.equalsIgnoreCase(textMd5)) {
            UniSdkUtils.i(TAG, "MD5 match");
            return template;
        }
        return null;
    }
    /**
     * Hex MD5 of the string's bytes in the default charset. It returns an empty string if hashing
     * throws, and that never equals a non-empty expected hash.
     */
    private String md5(String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source.getBytes());
            byte[] digest = md.digest();
            return bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Lowercase hex, two characters per byte, high nibble first: 0x3F gives "3f", and byte -1 is
     * masked to 255 and gives "ff".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            chars[i * 2] = hexArray[value >>> 4];
            chars[i * 2 + 1] = hexArray[value & 0xF];
        }
        return new String(chars);
    }
    /**
     * True when the base version is not accepted, or when the license or privacy version is not;
     * only the second case downloads the base update text into updateText. With no base protocol
     * it returns false.
     */
    public boolean checkNeedShowProtocolByUid(String uid) {
        if (mBaseProtocol == null) {
            return false;
        }
        boolean baseIdNotAccept = !isAcceptProtocol(mBaseProtocol, uid);
        if (baseIdNotAccept) {
            return true;
        }
        // Both results are computed before the test, so a minor-change acceptance is saved for
        // each sub-protocol even when the other is not accepted.
        boolean licenseNotAccept = !isAcceptProtocol(mLicenseProtocol, uid);
        boolean privacyNotAccept = !isAcceptProtocol(mPrivacyProtocol, uid);
        if (licenseNotAccept || privacyNotAccept) {
            // Uses the update URL and hash kept by parseProtocolJson; the result is null when that
            // URL was absent or the download failed.
            mBaseProtocol.updateText = download(mBaseProtocol.fullTextUpdateBase64HttpsUrl, mBaseProtocol.hashUpdate);
            return true;
        }
        return false;
    }
    /**
     * A missing protocol counts as accepted; otherwise the stored string must equal "id-version",
     * for example "12-3". A minor change is accepted and saved automatically, except for the base
     * protocol when no acceptance has ever been saved on this device.
     */
    private boolean isAcceptProtocol(ProtocolInfo protocolInfo, String uid) {
        if (protocolInfo == null) {
            return true;
        }

        String nowProtocolV = protocolInfo.id + "-" + protocolInfo.version;
        UniSdkUtils.i(TAG, "nowProtocolV : " + nowProtocolV);
        String acceptedProtocolV = getAcceptedProtocol(protocolInfo, uid);
        UniSdkUtils.i(TAG, "acceptedProtocolV : " + acceptedProtocolV);
        if (nowProtocolV.equals(acceptedProtocolV)) {
            return true;
        }
        if (protocolInfo.isMinorChange) {
            if (ProtocolInfo.SORT_BASE.equals(protocolInfo.sort)
                    && !getAcceptFlag()) {
                return false;
            }
            saveAcceptedProtocol(protocolInfo, uid);
            return true;
        }
        return false;
    }
    /**
     * Records the current base, license and privacy versions as accepted for the user; it does
     * nothing for an empty uid or when there is no base protocol.
     */
    public void saveConfirmByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (mBaseProtocol == null) {
            return;
        }
        saveAcceptedProtocol(mBaseProtocol, uid);
        if (mLicenseProtocol != null) {
            saveAcceptedProtocol(mLicenseProtocol, uid);
        }
        if (mPrivacyProtocol != null) {
            saveAcceptedProtocol(mPrivacyProtocol, uid);
        }
    }
    /**
     * Returns the in-memory text if set. Otherwise it reads the saved file for the sort, id and
     * version, trying the fallback path when that file is absent, and returns null when neither
     * file exists.
     */
    public String getProtocolText(ProtocolInfo protocolInfo) {
        if (protocolInfo == null) {
            return null;
        }
        if (!TextUtils.isEmpty(protocolInfo.text)) {
            return protocolInfo.text;
        }
        String path = getProtocolTextSavePath(protocolInfo.sort, protocolInfo.id, protocolInfo.version);
        File file = new File(path);
        if (!file.exists()) {
            path = getProtocolTextSavePathEx(protocolInfo.id, protocolInfo.version);
            file = new File(path);
        }
        if (file.exists()) {
            return FileUtil.readFile(path, "UTF-8");
        }
        return null;
    }
    private static final String PREFERENCES_NAME = "UniSDK_protocol_new";
    private static final String PREFERENCES_KEY_PROTOCOL_TEMPLATE = "protocol_";
    /**
     * Key for the latest downloaded version: base id 12 gives "protocol_12", privacy id 12 gives
     * "protocol_privacy_12".
     */
    private String getPreferencesKey(String sort, int id) {
        if (ProtocolInfo.SORT_BASE.equals(sort)) {
            return PREFERENCES_KEY_PROTOCOL_TEMPLATE + id;
        }
        return PREFERENCES_KEY_PROTOCOL_TEMPLATE + sort + "_" + id;
    }
    /**
     * Example: base id 12 version 3 maps to unisdk_protocol_12_3 in the app files dir, and license
     * id 12 version 3 to unisdk_protocol_license_12_3.
     */
    private String getProtocolTextSavePath(String sort, int id, int version) {
        String fileName;
        if (ProtocolInfo.SORT_BASE.equals(sort)) {
            fileName = PROTOCOL_FILE_PREFIX + id + "_" + version;
        } else {
            fileName = PROTOCOL_FILE_PREFIX + sort + "_" + id + "_" + version;
        }
        File file = new File(mContext.getFilesDir(), fileName);
        return file.getAbsolutePath();
    }
    // Fallback path: files dir and file name joined without a separator.
    private String getProtocolTextSavePathEx(int id, int version) {
        return mContext.getFilesDir().getAbsolutePath() + PROTOCOL_FILE_PREFIX + id + "_" + version;
    }

    private String getAcceptedProtocol(ProtocolInfo protocolInfo, String uid) {
        String key = getAcceptedProtocolPreferencesKey(protocolInfo, uid);
        return mPreferences.getString(key, null);
    }
    /**
     * Acceptance key: the uid itself for the base protocol and the sort followed by the uid for
     * the others, such as "privacy" + uid. These keys share the preferences file with the version
     * keys and the accept flag.
     */
    private String getAcceptedProtocolPreferencesKey(ProtocolInfo protocolInfo, String uid) {
        if (ProtocolInfo.SORT_BASE.equals(protocolInfo.sort)) {
            return uid;
        }
        return protocolInfo.sort + uid;
    }
    /**
     * Saves "id-version" and also sets the device-wide accept flag that isAcceptProtocol checks
     * for base minor changes.
     */
    private void saveAcceptedProtocol(ProtocolInfo protocolInfo, String uid) {
        String key = getAcceptedProtocolPreferencesKey(protocolInfo, uid);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, protocolInfo.id + "-" + protocolInfo.version);
        editor.putBoolean(ACCEPT_FLAG_KEY, true);
        editor.commit();
    }
    private static final String ACCEPT_FLAG_KEY = "accept_flag";
    private boolean getAcceptFlag() {
        return mPreferences.getBoolean(ACCEPT_FLAG_KEY, false);
    }
    private static final String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default_txt";
    private static final String PROTOCOL_FILE_PREFIX = "unisdk_protocol_";
    private static final String PROTOCOL_HOST_DEFAULT = "https://protocol.example/html/latest_default.json";
    private static final int PROTOCOL_DEFAULT_ID = 0;
    private static final int PROTOCOL_DEFAULT_VERSION = 0;
    /**
     * Fills the protocols from bundled assets with id 0 and version 0 instead of the network. When
     * NT_COMPACT_NEW_OFFLINE is "1" and the base asset exists, it loads both base texts plus any
     * license and privacy assets. Otherwise the single default asset serves as both base texts,
     * and with no usable asset the base protocol is null. Outside the first case the license and
     * privacy fields are left as they were.
     */
    public void loadLocalProtocol() {
        UniSdkUtils.i(TAG, "loadLocalProtocol");
        mBaseProtocol = new ProtocolInfo(ProtocolInfo.SORT_BASE, PROTOCOL_DEFAULT_ID);
        mBaseProtocol.version = PROTOCOL_DEFAULT_VERSION;
        String newOffline = SdkMgr.getInst().getPropStr("NT_COMPACT_NEW_OFFLINE", null);
        if ("1".equals(newOffline)) {
            if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_BASE_TXT)) {
                mBaseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_BASE_TXT);
                mBaseProtocol.text2 = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_BASE_TXT2);
                if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_LICENSE_TXT)) {
                    mLicenseProtocol = new ProtocolInfo(ProtocolInfo.SORT_LICENSE, PROTOCOL_DEFAULT_ID);
                    mLicenseProtocol.version = PROTOCOL_DEFAULT_VERSION;
                    mLicenseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_LICENSE_TXT);
                    mLicenseProtocol.link = "https://protocol.example/html/latest_v5.json";
                }
                if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_PRIVACY_TXT)) {
                    mPrivacyProtocol = new ProtocolInfo(ProtocolInfo.SORT_PRIVACY, PROTOCOL_DEFAULT_ID);
                    mPrivacyProtocol.version = PROTOCOL_DEFAULT_VERSION;
                    mPrivacyProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_PRIVACY_TXT);
                    mPrivacyProtocol.link = "https://protocol.example/html/latest_v52.json";
                }
            } else if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_DEFAULT_FILE_NAME)) {
                mBaseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_DEFAULT_FILE_NAME);
                mBaseProtocol.text2 = mBaseProtocol.text;
            } else {
                mBaseProtocol = null;
            }
        } else if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_DEFAULT_FILE_NAME)) {
            mBaseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_DEFAULT_FILE_NAME);
            mBaseProtocol.text2 = mBaseProtocol.text;
        } else {
            mBaseProtocol = null;
        }
    }
}
