/*
 * Reads a language-specific JSON asset, copies its keys into a new I18nInfo, and publishes it
 * through a static field only if check() passes. Callers must run loadData before getI18nInfo
 * returns anything.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import org.json.JSONObject;

public class I18nManager{
    private static final String TAG = "gm_bridge#i18n";

    /**
     * Filled with the language code, e.g. "en" gives "gmbridge/string.en.json".
     */
    private static final String I18N_JSON_FILE = "gmbridge/string.%s.json";

    /**
     * Shared by all callers; replaced only by a successful load, otherwise left as it was.
     */
    private static I18nInfo sI18nInfo;


    public static void loadData(Context context, String language){
        NgLog.d(TAG,"loadData : " + language);
        String content = FileUtil.readAssetsFileAsString(context,String.format(I18N_JSON_FILE,language));
        // A missing or empty asset leaves any previously loaded info in place.
        if(TextUtils.isEmpty(content)){
            return;
        }

        try {
            JSONObject object = new JSONObject(content);
            I18nInfo info = new I18nInfo();
            info.mASButtonTitleCamera = object.optString("ASButtonTitleCamera");
            info.mASButtonTitleLibrary = object.optString("ASButtonTitleLibrary");
            info.mFloatAlertTittle1 = object.optString("float_alert_tittle1");
            info.mFloatAlertTittle2 = object.optString("float_alert_tittle2");
            info.mFloatAlertCancel = object.optString("float_alert_cancel");
            info.mFloatAlertOk = object.optString("float_alert_ok");
            info.mFloatClose = object.optString("float_view_close");
            info.mSetPermissionInAppTip = object.optString("android_set_camera_permission_tip");
            // For example, a file with no camera-tip key but with PHOTOLIBRARY_NOT_AVAILABLE_MSG
            // uses that text instead.
            if(TextUtils.isEmpty(info.mSetPermissionInAppTip)) {
                //为空时回退到 PHOTOLIBRARY_NOT_AVAILABLE_MSG
                info.mSetPermissionInAppTip = object.optString("PHOTOLIBRARY_NOT_AVAILABLE_MSG");
            }
            info.mNeedCameraPermission = object.optString("need_camera_permission");
            info.mPermissionInAppTip = object.optString("android_camera_permission_tip");
            if (info.check()) {
                sI18nInfo = info;
                NgLog.d(TAG,sI18nInfo.toString());
            }else{
                NgLog.d(TAG,"I18nInfo isEmpty");
            }
        } catch (Exception e) {
            NgLog.w(TAG,"i18n Exception  : " + e.getMessage());
        }

    }

    /**
     * Returns null until a load has passed check().
     */
    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }

}
