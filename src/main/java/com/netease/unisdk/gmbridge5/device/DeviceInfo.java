package com.netease.unisdk.gmbridge5.device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public String model;
    public String osVersion;
    public String network;
    public int screenWidth;
    public int screenHeight;
    public int batteryLevel = -1;
    public int batteryStatus = -1;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("os_version", osVersion);
            json.put("model", model);
            json.put("network", network);
            json.put("screen_width", screenWidth);
            json.put("screen_height", screenHeight);
            json.put("battery_level", batteryLevel);
            json.put("battery_status", batteryStatus);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
