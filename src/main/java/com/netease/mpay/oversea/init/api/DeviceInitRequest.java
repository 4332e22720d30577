/*
 * Builds the device registration request sent by HostLoadTask and reads the server-assigned id
 * back. buildParams reports brand, model, device type, OS name and version, and a device uuid.
 * resolveDeviceType classes the device as tablet or mobile from screen size and telephony
 * properties. parseResponse takes the id from the reply's device object.
 */
package com.netease.mpay.oversea.init.api;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.device.DeviceIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInitRequest extends ApiRequest {
    /**
     * These are fixed parameter values. blankValue replaces Build fields that are null.
     */
    private final String systemName = "Android";
    private final String mobileLabel = "mobile";
    private final String tabletLabel = "tablet";
    private final String blankValue = "";

    public DeviceInitRequest() {
        super(1, "/api/devices/init");
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> results = new ArrayList<>();
        // Build.MODEL fills both device_name and device_model.
        results.add(new StringParam("device_brand", Build.BRAND != null ? Build.BRAND : blankValue));
        results.add(new StringParam("device_name", Build.MODEL != null ? Build.MODEL : blankValue));
        results.add(new StringParam("device_type", resolveDeviceType(context)));
        results.add(new StringParam("device_model", Build.MODEL != null ? Build.MODEL : blankValue));
        results.add(new StringParam("system_name", systemName));
        String uuid = SdkManager.getInstance().getUdid();
        // The SDK's udid is preferred. When it is null or empty, the id from DeviceIds.getDeviceId
        // is sent instead.
        results.add(new StringParam("uuid", TextUtils.isEmpty(uuid) ? DeviceIds.getDeviceId(context) : uuid));
        results.add(new StringParam("system_version", Build.VERSION.RELEASE));
        return results;
    }

    /**
     * Large screens, and devices without a baseband, count as tablets.
     */
    private String resolveDeviceType(Context context) {
        /**
         * Configuration.SCREENLAYOUT_SIZE_XLARGE = 4 (0x00000004)
         * Configuration.SCREENLAYOUT_SIZE_LARGE = 3 (0x00000003)
         * Configuration.SCREENLAYOUT_SIZE_NORMAL = 2 (0x00000002)
         * Configuration.SCREENLAYOUT_SIZE_SMALL = 1 (0x00000001)
         * Configuration.SCREENLAYOUT_SIZE_UNDEFINED = 0 (0x00000000)
         */
        boolean isLargeDevice = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Example: a normal screen (2) with a baseband property set gives mobile, and the same
        // screen with neither property set gives tablet. Large (3) and xlarge (4) always give
        // tablet, whatever the telephony result.
        return isLargeDevice ? tabletLabel
                : (hasTelephony() ? mobileLabel : tabletLabel);
    }

    /**
     * Reads the baseband and RIL implementation system properties by reflection on the hidden
     * android.os.SystemProperties class. Telephony counts as present if either value is non-blank.
     * Any reflection failure leaves the result false, which makes resolveDeviceType answer tablet.
     */
    private boolean hasTelephony() {
        boolean supported = false;
        try {
            Class<?> sysPropCls = Class.forName("android.os.SystemProperties");
            Method method = sysPropCls.getMethod("get", String.class, String.class);
            String baseband = (String) method.invoke(null, "gsm.version.baseband", "");
            String ril = (String) method.invoke(null, "gsm.version.ril-impl", "");
            supported = !(baseband.trim().equals("") && ril.trim().equals(""));
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }

        return supported;
    }

    /**
     * Expects a "device" object with an "id" string in the reply, read through ApiRequest's
     * getJSONObject and getString helpers.
     */
    protected ActionResult parseDeviceId(Context context, JSONObject jsonData) throws JSONException {
        JSONObject device = getJSONObject(jsonData, "device");
        return new ActionResult(getString(device, "id"));
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonData) throws JSONException {
        return parseDeviceId(context, jsonData);
    }
}
