/*
 * Checks a remote endpoint for a newer protocol text, downloads it, and caches the text in a file
 * under the app's files directory. It stores the protocol id and version it saved in per-language
 * SharedPreferences. Those stored values then pick which cached file getProtocolText reads,
 * falling back to the bundled asset default. They also form the "id-version" marker recorded per
 * uid once a user confirms. Because of this, a newly saved id or version makes every uid see the
 * protocol again.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.annotation.SuppressLint;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolProvider {
    private static final String TAG = "UniSDK-protocol-provider";

    public static final String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default_txt";//默认的protocol_txt文件名字
    private static final String PROTOCOL_FILE_PREFIX = "unisdk_protocol_";//更新后的protocol_txt文件前缀
    private static final String PROTOCOL_HOST_DEFAULT = "http://update.example/html/latest_default.json";

    private static final String DEFAULT_PREFERENCES_NAME = "UniSDK_protocol";
    private static final String PREFERENCES_KEY_PROTOCOL_ID = "protocol_id";
    private static final String PREFERENCES_KEY_VERSION = "version";

    private static String sPreferencesName;

    /**
     * Lowercase digits, so md5 output is lowercase; downProtocolText compares it
     * case-insensitively anyway.
     */
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();


    public static void checkLatestProtocol(Context context){
        String requestUrl = getRequestUrl(context);
        UniSdkUtils.i(TAG, "latest protocol requestUrl = " + requestUrl);
        String result = NetUtil.doGet(requestUrl);
        UniSdkUtils.i(TAG, "latest protocol result = " + result);
        //解析结果
        if(!TextUtils.isEmpty(result)){
            JSONObject jsonObject ;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "jsonException >> " + e.getMessage());
                return;
            }
            // The protocol id comes from the nested VersionId object, while the version comes from
            // the top-level "Id"; missing keys read as 0.
            JSONObject jo_version_id = jsonObject.optJSONObject("VersionId");
            if(jo_version_id != null){
                int protocolId = jo_version_id.optInt("Id");
                UniSdkUtils.i(TAG,"server protocolId = " + protocolId);
                int version = jsonObject.optInt("Id");
                UniSdkUtils.i(TAG,"server version = " + version);
                final SharedPreferences preferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
                int localProtocolId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
                UniSdkUtils.i(TAG,"localProtocolId = " + localProtocolId);
                int localVersion = preferences.getInt(PREFERENCES_KEY_VERSION, 0);
                UniSdkUtils.i(TAG,"localVersion = " + localVersion);
                //是否有更新
                boolean isUpdate = false;
                // A different protocol id counts as an update in either direction, but within one
                // id only a higher version does; e.g. local 3/5 against server 3/4 downloads
                // nothing.
                if(protocolId != localProtocolId){
                    isUpdate = true;
                }else{
                    if(version > localVersion){
                        isUpdate = true;
                    }
                }
                if(isUpdate){
                    String protocol_txt = downProtocolText(jsonObject);
                    if(!TextUtils.isEmpty(protocol_txt)){
                        String latestPath = getProtocolTextSavePath(context, protocolId, version);
                        UniSdkUtils.i(TAG,"latest protocol path = " + latestPath);
                        // Prefs are updated only after the file is written, so the stored id and
                        // version never point at a file this method failed to create.
                        boolean result_write = FileUtil.writeFile(latestPath, protocol_txt, false);
                        if(result_write){
                            UniSdkUtils.i(TAG,"save protocol info");
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt(PREFERENCES_KEY_PROTOCOL_ID,protocolId);
                            editor.putInt(PREFERENCES_KEY_VERSION,version);
                            editor.commit();
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the downloaded protocol text, or null when it can't be fetched or verified. When
     * FullTextBase64Url is present it is decoded as UTF-8 and must match Hash by MD5. A missing
     * Hash then yields null without trying FullTextUrl. Only when the Base64 URL is absent is
     * FullTextUrl fetched, with no hash check.
     */
    private static String downProtocolText(JSONObject jsonObject){
        String protocol_txt = null;
        String FullTextBase64Url = jsonObject.optString("FullTextBase64Url");//全文base64文件的地址
        if(!TextUtils.isEmpty(FullTextBase64Url)){
            String hash = jsonObject.optString("Hash");
            if(TextUtils.isEmpty(hash)){
                return protocol_txt;
            }
            String text = NetUtil.doGet(FullTextBase64Url);
            if(TextUtils.isEmpty(text)){
                return protocol_txt;
            }
            try {
                byte[] tmp = Base64.decode(text,Base64.DEFAULT);
                protocol_txt = new String(tmp,"UTF-8");
            } catch (Exception e) {
                return protocol_txt;
            }
            //md5
            String md5 = md5(protocol_txt);
            // The hash is taken over the decoded text, not over the Base64 payload that was
            // downloaded.
            if(hash.equalsIgnoreCase(md5)){
                UniSdkUtils.i(TAG,"MD5 match");
            }else{
                protocol_txt = null;
            }
        }else{
            String fullTextUrl = jsonObject.optString("FullTextUrl");
            if(TextUtils.isEmpty(fullTextUrl)){
                return protocol_txt;
            }
            protocol_txt = NetUtil.doGet(fullTextUrl);
        }
        return protocol_txt;
    }

    @SuppressLint("DefaultLocale")
    private static String md5(String s) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] digest = md.digest();
            result = bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns negative bytes into 0..255 so both table indexes stay in
            // range; e.g. 0xAB gives v=171, 171>>>4=10 → 'a', 171&0x0F=11 → 'b'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 获取请求URL路径
     */
    private static String getRequestUrl(Context context){
        // The COMPACT_URL property overrides the default endpoint; null, empty or whitespace-only
        // values fall back to the constant.
        String host = SdkMgr.getInst().getPropStr("COMPACT_URL");
        if (host == null || TextUtils.isEmpty(host.trim())) {
            host = PROTOCOL_HOST_DEFAULT;
        }
        return host;
    }

    /**
     * Returns true when the uid has no stored confirmation or confirmed an older id/version. For
     * example, prefs holding id 3 and version 5 give "3-5", and only a stored "3-5" suppresses the
     * dialog.
     */
    public static boolean checkNeedShowProtocolByUid(Context context, String uid){
        SharedPreferences preferences = context.getSharedPreferences(getPreferencesName(),Context.MODE_PRIVATE);
        String uInfo = preferences.getString(uid,null);
        if(uInfo != null){
            UniSdkUtils.i(TAG,"checkProtocolByUid >> uInfo = " + uInfo);
            int protocolId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
            int version = preferences.getInt(PREFERENCES_KEY_VERSION,0);
            String currUInfo = protocolId + "-" + version;
            if(uInfo.equals(currUInfo)){
                return false;
            }
        }
        return true;
    }

    /**
     * Records the currently stored id and version as the uid's confirmation, in the same format
     * checkNeedShowProtocolByUid compares against.
     */
    public static void saveConfirmByUid(Context context, String uid){
        SharedPreferences preferences = context.getSharedPreferences(getPreferencesName(),Context.MODE_PRIVATE);
        int protocolId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
        int version = preferences.getInt(PREFERENCES_KEY_VERSION,0);
        String uInfo = protocolId + "-" + version;
        UniSdkUtils.i(TAG,"saveConfirmByUid >> uInfo = " + uInfo);
        preferences.edit().putString(uid, uInfo).commit();
    }

    private static String getPreferencesName(){
        // Reuses the cached name only while it still matches the current language, so a language
        // change switches to a separate preferences file with its own id, version and
        // confirmations.
        if(!TextUtils.isEmpty(sPreferencesName) && sPreferencesName.equals(TextUtils.isEmpty(ProtocolGlobalManager.sLanguage)
                ? DEFAULT_PREFERENCES_NAME : DEFAULT_PREFERENCES_NAME + "_" + ProtocolGlobalManager.sLanguage)){
            return sPreferencesName;
        }
        sPreferencesName = DEFAULT_PREFERENCES_NAME;
        if(!TextUtils.isEmpty(ProtocolGlobalManager.sLanguage)){
            // e.g. sLanguage "en" gives "UniSDK_protocol_en".
            sPreferencesName = DEFAULT_PREFERENCES_NAME + "_" + ProtocolGlobalManager.sLanguage;
        }
        return sPreferencesName;
    }

    /**
     * 获取协议text内容
     * 先尝试从更新的文件获取，再尝试从本地的默认文件获取
     */
    public static String getProtocolText(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getPreferencesName(),Context.MODE_PRIVATE);
        // With nothing saved yet these are 0 and 0, a pair for which checkLatestProtocol has
        // written no file, so the asset default is read.
        int protocolId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
        int version = preferences.getInt(PREFERENCES_KEY_VERSION,0);
        String textFilePath = getProtocolTextSavePath(context, protocolId, version);
        UniSdkUtils.i(TAG,"textFilePath = " + textFilePath);
        File f = new File(textFilePath);
        String protocolText;
        if(f.exists()){
            protocolText = FileUtil.readFile(textFilePath,"UTF-8");
        }else{
            UniSdkUtils.i(TAG,"read default");
            protocolText = FileUtil.readAssetsFileAsString(context, ProtocolGlobalManager.getDefaultProtocolTextFileName());
        }
        return protocolText;
    }


    /**
     * The file name is appended straight to the files-dir path string. For example, language "en",
     * id 3 and version 5 give that path followed by "unisdk_protocol_en_3_5". Without a language
     * the "en_" part is omitted.
     */
    private static String getProtocolTextSavePath(Context context, int protocolId, int version){
        StringBuilder builder = new StringBuilder();
        builder.append(context.getFilesDir().getAbsolutePath());
        builder.append(PROTOCOL_FILE_PREFIX);
        if(!TextUtils.isEmpty(ProtocolGlobalManager.sLanguage)){
            builder.append(ProtocolGlobalManager.sLanguage).append("_");
        }
        builder.append(protocolId).append("_").append(version);
        return builder.toString();
    }

}
