/*
 * Holds the localized text for camera and photo-library buttons, a floating alert and its close
 * control, and camera-permission prompts, filled field by field from a JSON asset by I18nManager
 * and checked for completeness before it is kept.
 */
package com.netease.unisdk.gmbridge5.data;

import android.text.TextUtils;

public class I18nInfo {
    public String mASButtonTitleCamera;
    public String mASButtonTitleLibrary;
    public String mFloatAlertTittle1;
    public String mFloatAlertTittle2;
    public String mFloatAlertCancel;
    public String mFloatAlertOk;
    public String mFloatClose;
    public String mSetPermissionInAppTip;
    public String mNeedCameraPermission;
    public String mPermissionInAppTip;
    /**
     * True only when all seven button and alert strings are non-empty (TextUtils treats null and
     * "" alike); the three permission texts are not checked, so they may be empty in an accepted
     * instance.
     */
    public boolean check(){
        return !TextUtils.isEmpty(mASButtonTitleCamera) &&
        !TextUtils.isEmpty(mASButtonTitleLibrary) &&
        !TextUtils.isEmpty(mFloatAlertTittle1) &&
        !TextUtils.isEmpty(mFloatAlertTittle2) &&
        !TextUtils.isEmpty(mFloatAlertCancel) &&
        !TextUtils.isEmpty(mFloatAlertOk) &&
        !TextUtils.isEmpty(mFloatClose);
    }

    @Override
    public String toString() {
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mPermissionNotAvailable='" + mSetPermissionInAppTip + '\''+
                ", mNeedCameraPermission='" + mNeedCameraPermission + '\''+
                '}';
    }
}
