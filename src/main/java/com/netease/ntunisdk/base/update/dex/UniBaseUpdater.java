/*
 * Checks a remote version service for a base dex, per-channel patch dexes and extra dexes, and
 * filters each candidate against app and device values kept in the "unisdk_dynamic_info" store.
 * Chosen files are downloaded, checked against an RSA signature, and recorded there.
 * checkAndDownload drives the flow: it reads the game id and channel list, rebuilds the set of
 * installed patch names and hashes, and then runs shouldDownload, download and preLoad in that
 * order for each candidate. download appends indexed KEY_PATCH_DEX_n records and raises
 * KEY_PATCH_DEX_CNT, and validateDex later walks those same records to recheck each file. Both
 * static sets are shared state that is rebuilt on each call.
 */
package com.netease.ntunisdk.base.update.dex;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.LogReq;
import com.netease.ntunisdk.base.update.common.UniSp;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HashUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UniBaseUpdater {
    private static final String TAG = "UniBaseUpdater";
    private static final String SP_NAME = "unisdk_dynamic_info";
    private static final String BASE_DEX_FILE_NAME = "unisdk_base.dex";
    /**
     * Holds both the file names taken from the stored patch paths and their stored hash_value
     * signatures. getPatchNameHashSet rebuilds it at the start of checkAndDownload, and
     * shouldDownload dereferences it, so that method must run first.
     */
    private static Set<String> sPatchNameHashSet;
    /**
     * Holds the comma-split values of game_id, package_name, app_ver and mobile_ver for the
     * candidate being checked; getParamSet rebuilds it for each candidate.
     */
    private static Set<String> sParamSet;

    /**
     * Returns the highest download result over all requests: 1 once any candidate is downloaded
     * and verified, otherwise 0, which includes a missing game id or channel. The base, patch and
     * extras phases each have their own catch, so a failure in one still lets the others run.
     */
    static int checkAndDownload(File downloadBasePath) {
        int result = 0;
        String gameId = UniSp.getSpString(SP_NAME, "game_id", "");
        String subChannel = UniSp.getSpString(SP_NAME, "channel", "");
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(subChannel)) {
            // The stored channel value holds semicolon-separated sub-channels, and each one is
            // queried on its own in the patch phase; for example "a;b" gives two requests.
            String[] fields = subChannel.split(";");
            UniSp.showAll(SP_NAME);
            // Must run before any shouldDownload call, which dereferences sPatchNameHashSet.
            getPatchNameHashSet();
            try {
                // base
                String baseVer = UniSp.getSpString(SP_NAME, "unibase_ver", "");
                String baseSubVer = UniSp.getSpString(SP_NAME, "unibase_sub_ver", "");
                // The request sends plain unibase_ver, but candidates are compared against
                // "ver(sub)". For example, baseVer "1.2" and baseSubVer "3" compare "1.2(3)" with
                // the remote unisdk_ver.
                JSONObject respObj = DexUpdater.reqUniVersion("base", baseVer);
                UniSdkUtils.d(TAG, "base resp: " + respObj);
                // A response either carries a "data" array of candidates or is itself a single
                // candidate.
                if (respObj.has("data")) {
                    UniSdkUtils.d(TAG, "remote json has data array");
                    JSONArray dataArray = respObj.getJSONArray("data");
                    for (int i = 0; dataArray != null && i != dataArray.length(); ++i) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        if (shouldDownload(dataObj, baseVer + "(" + baseSubVer + ")")) {
                            LogReq.append(SP_NAME, "match_patch_info", dataObj.getString("name"), dataObj.getString("download_url"));
                            int curRet = download(dataObj, downloadBasePath);
                            if (curRet > 0) preLoad(dataObj, downloadBasePath);
                            // Math.max keeps the result at 1 once any download has succeeded, even
                            // if later ones fail.
                            result = Math.max(result, curRet);
                            // Only the first matching candidate is taken for the base; later array
                            // entries are not examined.
                            break;
                        }
                    }
                } else {
                    UniSdkUtils.d(TAG, "remote json has no data array, single obj");
                    if (shouldDownload(respObj, baseVer + "(" + baseSubVer + ")")) {
                        LogReq.append(SP_NAME, "match_patch_info", respObj.getString("name"), respObj.getString("download_url"));
                        int curRet = download(respObj, downloadBasePath);
                        if (curRet > 0) preLoad(respObj, downloadBasePath);
                        result = Math.max(result, curRet);
                    }
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "checkAndDownload-1.req base: " + e);
            }
            // patch
            for (String channel : fields) {
                try {
                    // The stored version may carry a "(sub)" suffix. getPureVersion strips it for
                    // the request, but the full string is used in the shouldDownload comparison;
                    // for example "2.0(5)" requests "2.0".
                    String version = UniSp.getSpString(SP_NAME, channel, "unisdk_ver", "");
                    JSONObject respObj = DexUpdater.reqUniVersion(channel, getPureVersion(version));
                    UniSdkUtils.d(TAG, channel + " resp: " + respObj);
                    if (respObj.has("data")) {
                        UniSdkUtils.d(TAG, "remote json has data array");
                        JSONArray dataArray = respObj.getJSONArray("data");
                        for (int i = 0; dataArray != null && i != dataArray.length(); ++i) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            if (shouldDownload(dataObj, version)) {
                                LogReq.append(SP_NAME, "match_patch_info", dataObj.getString("name"), dataObj.getString("download_url"));
                                int curRet = download(dataObj, downloadBasePath);
                                if (curRet > 0) preLoad(dataObj, downloadBasePath);
                                result = Math.max(result, curRet);
                                break;
                            }
                        }
                    } else {
                        UniSdkUtils.d(TAG, "remote json has no data array, single obj");
                        if (shouldDownload(respObj, version)) {
                            LogReq.append(SP_NAME, "match_patch_info", respObj.getString("name"), respObj.getString("download_url"));
                            int curRet = download(respObj, downloadBasePath);
                            if (curRet > 0) preLoad(respObj, downloadBasePath);
                            result = Math.max(result, curRet);
                        }
                    }
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "checkAndDownload-2.req " + channel + ": " + e);
                }
            }
            // extras
            try {
                // Extras are always requested with version "1.0". Unlike the other phases, every
                // matching entry is downloaded with no break, and a response without "data" throws
                // a JSONException that the catch below handles.
                JSONObject respObj = DexUpdater.reqUniVersion("extras", "1.0");
                UniSdkUtils.d(TAG, "extras resp: " + respObj);
                JSONArray dataArray = respObj.getJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0; i != dataArray.length(); ++i) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        // isExtras adds a check against the hash last stored for the candidate's
                        // channel.
                        if (shouldDownload(dataObj, "1.0", true)) {
                            LogReq.append(SP_NAME, "match_patch_info", dataObj.getString("name"), dataObj.getString("download_url"));
                            int curRet = download(dataObj, downloadBasePath);
                            if (curRet > 0) preLoad(dataObj, downloadBasePath);
                            result = Math.max(result, curRet);
                        }
                    }
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "checkAndDownload-3.req extras: " + e);
            }
        } else {
            UniSdkUtils.w(TAG, "local gameId or channel not found.");
        }
        return result;
    }

    private static boolean shouldDownload(JSONObject remoteObj, String currentVersion) throws JSONException {
        return shouldDownload(remoteObj, currentVersion, false);
    }

    /**
     * Returns true only when every check passes, and each failing check returns false at once. The
     * order is: six required keys, a differing version, Base64-decodable hash, probability,
     * targeting lists, name and hash not already installed, and the extras hash. A JSONException
     * from getString propagates to the caller.
     */
    private static boolean shouldDownload(JSONObject remoteObj, String currentVersion, boolean isExtras) throws JSONException {
        boolean result = false;
        if (remoteObj != null && currentVersion != null) {
            if (!remoteObj.has("unisdk_ver") || !remoteObj.has("name")
                    || !remoteObj.has("channel") || !remoteObj.has("hash_value")
                    || !remoteObj.has("size") || !remoteObj.has("download_url")) {
                UniSdkUtils.w(TAG, "miss param in remoteObj");
                return false;
            }

            // 版本
            if (remoteObj.getString("unisdk_ver").equals(currentVersion)) {
                UniSdkUtils.d(TAG, "versions equal");
                return false;
            }

            // hash
            byte[] hashValueBytes = null;
            try {
                // The decoded bytes are only tested for a successful decode. The signature string
                // itself is checked later in download.
                hashValueBytes = Base64.decode(remoteObj.getString("hash_value"), Base64.DEFAULT);
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "hash value invalid format: " + e);
            }
            if (hashValueBytes == null) {
                return false;
            }

            // 概率
            if (remoteObj.has("probability")) {
                String remoteValue = remoteObj.getString("probability");
                int localValue = UniSp.getSpInt(SP_NAME, "probability", 100);
                if (!"*".equals(remoteValue) && !"100".equals(remoteValue)) {
                    try {
                        if (Integer.parseInt(remoteValue) < localValue) {
                            UniSdkUtils.d(TAG, "beat by probability");
                            return false;
                        }
                    } catch (Exception e) {
                        UniSdkUtils.d(TAG, "probability: " + e);
                    }
                }
            }

            // Rebuilt for each candidate, so after the loop sParamSet reflects only the last
            // candidate checked.
            getParamSet(remoteObj);

            // game id
            if (remoteObj.has("game_id")) {
                String remoteValue = remoteObj.getString("game_id");
                String localValue = UniSp.getSpString(SP_NAME, "game_id", "0");
                if (!"*".equals(remoteValue) && !inList(remoteValue, localValue)) {
                    UniSdkUtils.d(TAG, "not in game_id list");
                    return false;
                }
            }
            // app_ver
            if (remoteObj.has("app_ver")) {
                String remoteValue = remoteObj.getString("app_ver");
                String localValue = String.valueOf(UniSp.getSpInt(SP_NAME, "app_ver", 0));
                if (!"*".equals(remoteValue) && !inList(remoteValue, localValue)) {
                    UniSdkUtils.d(TAG, "not in app_ver list");
                    return false;
                }
            }
            // package_name
            if (remoteObj.has("package_name")) {
                String remoteValue = remoteObj.getString("package_name");
                String localValue = UniSp.getSpString(SP_NAME, "package_name", "0");
                if (!"*".equals(remoteValue) && !inList(remoteValue, localValue)) {
                    UniSdkUtils.d(TAG, "not in package_name list");
                    return false;
                }
            }
            // udid
            if (remoteObj.has("udid")) {
                String remoteValue = remoteObj.getString("udid");
                String localValue = UniSp.getSpString(SP_NAME, "udid", "0");
                if (!"*".equals(remoteValue) && !inList(remoteValue, localValue)) {
                    UniSdkUtils.d(TAG, "not in udid list");
                    return false;
                }
            }
            // mac
            if (remoteObj.has("mac")) {
                String remoteValue = remoteObj.getString("mac");
                String localValue = UniSp.getSpString(SP_NAME, "mac", "0");
                if (!"*".equals(remoteValue) && !inList(remoteValue, localValue)) {
                    UniSdkUtils.d(TAG, "not in mac list");
                    return false;
                }
            }
            // mobile_ver
            if (remoteObj.has("mobile_ver")) {
                String remoteValue = remoteObj.getString("mobile_ver");
                String localValue = UniSp.getSpString(SP_NAME, "mobile_ver", "0");
                if (!"*".equals(remoteValue) && !inList(remoteValue, localValue)) {
                    UniSdkUtils.d(TAG, "not in mobile_ver list");
                    return false;
                }
            }

            // name
            if (sPatchNameHashSet.contains(remoteObj.getString("name"))) {
                UniSdkUtils.d(TAG, "already has the same patch name");
                return false;
            }
            // hash
            if (sPatchNameHashSet.contains(remoteObj.getString("hash_value"))) {
                UniSdkUtils.d(TAG, "already has the same patch hash value");
                return false;
            }

            // Compares with the hash download stored under this channel, so an unchanged extras
            // file is not fetched again.
            if (isExtras) {
                String channel = remoteObj.getString("channel");
                String hash = UniSp.getSpString(SP_NAME, channel, "hash_value", "");
                if (remoteObj.getString("hash_value").equals(hash)) {
                    UniSdkUtils.d(TAG, "equal last download hash");
                    return false;
                }
            }

            result = true;
        } else {
            UniSdkUtils.w(TAG, "null remoteObj or null wholeVer");
        }
        return result;
    }

    // Returns 1 when the patch was downloaded and verified, 0 otherwise.
    private static int download(JSONObject remoteObj, File downloadBasePath) throws Exception {
        int result = 1;
        final long size = remoteObj.getLong("size");
        final String hash = remoteObj.getString("hash_value");
        final String hashAlgorithm = "md5";
        String url = remoteObj.getString("download_url");
        url = getRealUrl(url);
        final String fileName = remoteObj.getString("name");
        final String tmpFileName = fileName + "_tmp";
        final String channel = remoteObj.getString("channel");
        final File dexFile = new File(downloadBasePath, fileName);
        final File dexTmpFile = new File(downloadBasePath, tmpFileName);
        // The file name comes from the server. The canonical path check rejects names that resolve
        // outside the base directory, such as "../x", and the exception reaches the caller's
        // catch.
        if (!isInsideBase(downloadBasePath, dexFile) || !isInsideBase(downloadBasePath, dexTmpFile)) {
            throw new IllegalArgumentException("invalid file name: " + fileName);
        }
        UniSdkUtils.d(TAG, "download url: " + url);
        boolean rst = CommonUpdater.download(url, dexTmpFile.getPath());
        if (rst) {
            LogReq.append(SP_NAME, "download_patch_success", fileName, url);
        }
        UniSdkUtils.d(TAG, "download " + fileName + ", result=" + rst);
        // 校验
        String cal = HashUtil.calculateHash(hashAlgorithm.toUpperCase(), dexTmpFile.getPath());
        rst = rst && 0 < dexTmpFile.length() && dexTmpFile.length() == size && Crypto.rsaVerify(cal.getBytes(), hash,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo3VZKRZAARlr5UiLvjVxO3g4IflqGJycTyqJRXywfcK2+vU4xDBVKbfmpz4h82Yi106xHDrOqlS+t6x2zsC5av/kpVsszcaA4ESsPPAxtz2q7ENtU7ngNtabvJzYPWC8zpfGx/h93TPfmdrJtt2qwpkoqSJ8uG4qTMmhO0DP+bEicjYvCLHHQu1BLu+ZcjjfiU7iMhmQxuPO03rdSGrVJ0d80nG0UCT7/npxliUujYi4zmrKXNspZW4L5mMWmX5hxGpmEUh22q5+iQ7epLCi6NDuQXN3794mmvDDS2Q8U4sRUpj2T/2Dw/uvp74sYQq8j/1VR9KHQxXINz3/CVToQQIDAQAB");
        if (rst) {
            LogReq.append(SP_NAME, "verify_patch_success", fileName, url);
        }
        UniSdkUtils.d(TAG, "verify " + fileName + ", result=" + rst);
        // 文件操作
        boolean fileOpr = false;
        if (rst) {
            // A candidate named unisdk_base.dex is never moved into place or recorded.
            if (!BASE_DEX_FILE_NAME.equals(fileName)) {
                fileOpr = dexTmpFile.renameTo(dexFile);
            } else {
                UniSdkUtils.w(TAG, "wrong file name!");
            }
            if (fileOpr) {
                LogReq.append(SP_NAME, "move_patch_success", fileName, url);
                if (!BASE_DEX_FILE_NAME.equals(fileName)) {
                    // The new record goes at index KEY_PATCH_DEX_CNT. The count is written last,
                    // and only that write passes true, so the index advances only after the
                    // record's fields are stored.
                    int index = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + index, dexFile.getPath(), false);
                    UniSp.setSpLong(SP_NAME, "KEY_PATCH_DEX_" + index + "_" + "size", size, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + index + "_" + "hash_value", hash, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + index + "_" + "download_url", url, false);
                    // notify=1 makes validateDex log apply_patch_success once for this patch.
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + index + "_" + "notify", 1, false);
                    // This per-channel hash is what the extras check in shouldDownload compares
                    // against.
                    UniSp.setSpString(SP_NAME, channel, "hash_value", hash, false);
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", index + 1, true);
                } else {
                    UniSdkUtils.w(TAG, "wrong file name!");
                }
            }
        } else {
            // A failed download or verification removes the temporary file, and the method returns
            // 0.
            fileOpr = dexTmpFile.delete();
        }
        UniSdkUtils.d(TAG, "fileOpr " + fileName + ", result=" + fileOpr);
        if (!rst) {
            result = 0;
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." and symlinks. Appending the separator stops a sibling such as
     * "/data/dir2" from matching the base "/data/dir".
     */
    private static boolean isInsideBase(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * A URL not starting with "http" (which includes https) is prefixed with DexUpdater.getUrl().
     * If the host ends with "/" and the path starts with "/", one slash is dropped, so host "h/"
     * with "/p.dex" gives "h/p.dex".
     */
    private static String getRealUrl(String url) {
        String result = url;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            String host = DexUpdater.getUrl();
            if (host.endsWith("/") && url.startsWith("/")) {
                result = host + url.substring(1);
            } else {
                result = host + url;
            }
        }
        return result;
    }

    /**
     * Builds a DexClassLoader over the new file, with DexHack's class loader as parent and the
     * stored dex_cache_path as the optimized-output directory. The loader object is not kept, and
     * success is logged only if construction does not throw.
     */
    private static void preLoad(JSONObject remoteObj, File downloadBasePath) throws Exception {
        final String fileName = remoteObj.getString("name");
        final File dexFile = new File(downloadBasePath, fileName);
        if (!isInsideBase(downloadBasePath, dexFile)) {
            throw new IllegalArgumentException("invalid file name: " + fileName);
        }
        ClassLoader parent = DexHack.class.getClassLoader();
        new DexClassLoader(dexFile.getPath(), UniSp.getSpString(SP_NAME, "dex_cache_path", ""), null, parent);
        LogReq.append(SP_NAME, "preload_patch_success", fileName, remoteObj.getString("download_url"));
    }

    /**
     * Returns 10 when every recorded patch's MD5 verifies against its stored signature, including
     * when there are no records. It returns 11 and stops at the first failure or exception.
     */
    static int validateDex(File downloadBasePath) {
        boolean result = true;
        int cnt = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
        File file;
        String cal, sp;
        for (int i = 0; i != cnt; ++i) {
            file = new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, ""));
            cal = HashUtil.calculateHash("MD5", file.getPath());
            UniSdkUtils.d(TAG, "path-" + i + ", cal=" + cal);
            try {
                sp = UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_hash_value", "");
                UniSdkUtils.d(TAG, "path-" + i + ", sp=" + sp);
                result = Crypto.rsaVerify(cal.getBytes(), sp,
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo3VZKRZAARlr5UiLvjVxO3g4IflqGJycTyqJRXywfcK2+vU4xDBVKbfmpz4h82Yi106xHDrOqlS+t6x2zsC5av/kpVsszcaA4ESsPPAxtz2q7ENtU7ngNtabvJzYPWC8zpfGx/h93TPfmdrJtt2qwpkoqSJ8uG4qTMmhO0DP+bEicjYvCLHHQu1BLu+ZcjjfiU7iMhmQxuPO03rdSGrVJ0d80nG0UCT7/npxliUujYi4zmrKXNspZW4L5mMWmX5hxGpmEUh22q5+iQ7epLCi6NDuQXN3794mmvDDS2Q8U4sRUpj2T/2Dw/uvp74sYQq8j/1VR9KHQxXINz3/CVToQQIDAQAB");
                UniSdkUtils.d(TAG, "path-" + i + ", rsaVerify=" + result);
                if (1 == UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_" + "notify", 0)) {
                    LogReq.append(SP_NAME, "apply_patch_success", file.getName(), UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_download_url", ""));
                }
                // Cleared after the first pass, so apply_patch_success is logged only once per
                // patch.
                UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_" + "notify", 0, true);
            } catch (Exception e) {
                result = false;
                UniSdkUtils.w(TAG, "validateDex-2: " + e);
            }
            if (!result) {
                break;
            }
        }
        return result ? 10 : 11;
    }

    /**
     * Adds every record's file name and hash to one set, so shouldDownload rejects a candidate
     * matching either.
     */
    private static void getPatchNameHashSet() {
        sPatchNameHashSet = new HashSet<String>();
        int patchDexCnt = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
        for (int i = 0; i != patchDexCnt; ++i) {
            String patchName = new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, "")).getName();
            sPatchNameHashSet.add(patchName);
            String patchValue = UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_hash_value", "");
            sPatchNameHashSet.add(patchValue);
        }
    }

    private static void getParamSet(JSONObject remoteObj) {
        sParamSet = new HashSet<String>();
        try {
            if (remoteObj.has("game_id")) {
                String gameId = remoteObj.getString("game_id");
                appendParams(gameId);
            }
            if (remoteObj.has("package_name")) {
                String packageName = remoteObj.getString("package_name");
                appendParams(packageName);
            }
            if (remoteObj.has("app_ver")) {
                String appVer = remoteObj.getString("app_ver");
                appendParams(appVer);
            }
            if (remoteObj.has("mobile_ver")) {
                String mobileVer = remoteObj.getString("mobile_ver");
                appendParams(mobileVer);
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "getParamSet: " + e);
        }
    }

    /**
     * Empty values and "*" are skipped; "a,b" adds both "a" and "b".
     */
    private static void appendParams(String field) {
        if (!TextUtils.isEmpty(field) && !"*".equals(field)) {
            if (!field.contains(",")) {
                sParamSet.add(field);
            } else {
                String[] fields = field.split(",");
                Collections.addAll(sParamSet, fields);
            }
        }
    }

    /**
     * Entries are not trimmed, so the list "a, b" does not contain "b".
     */
    private static boolean inList(String list, String value) {
        return Arrays.asList(list.split(",")).contains(value);
    }

    /**
     * Drops everything from the first "(" onward: "1.2(3)" becomes "1.2", and a string without "("
     * is returned unchanged.
     */
    private static String getPureVersion(String raw) {
        String version = raw;
        int index;
        if (0 <= (index = version.indexOf("("))) {
            version = version.substring(0, index);
        }
        return version;
    }
}
