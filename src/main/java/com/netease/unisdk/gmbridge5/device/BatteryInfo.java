package com.netease.unisdk.gmbridge5.device;

public class BatteryInfo {
    /** 电量百分比 */
    public int batteryLevel = -1;
    /** BatteryManager.BATTERY_STATUS_* */
    public int batteryStatus = -1;

    @Override
    public String toString() {
        return "BatteryInfo{batteryLevel=" + batteryLevel + ", batteryStatus=" + batteryStatus + '}';
    }
}
