/*
 * The device id and key from a device answer, both null when absent.
 */
package com.netease.yofun.network.data;

public class DeviceResponse {
    private String deviceId;
    private String deviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
