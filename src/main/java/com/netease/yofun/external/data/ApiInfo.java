/*
 * Holds the channel's name and version, the channel uid and token, and the hub's device id, app id
 * and uid as plain get/set pairs with no checks.
 */
package com.netease.yofun.external.data;

/**
 * What the channel tells of itself, and the hub and channel ids of the current device and user.
 */
public class ApiInfo {
    /**
     * Every field starts as the empty string, so a getter returns "" until its setter runs; the
     * setters store whatever they are given, null included.
     */
    private String channel = "";
    private String channelVersion = "";
    private String channelUid = "";
    private String channelToken = "";
    private String hubDeviceId = "";
    private String hubAppId = "";
    private String hubUid = "";

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getHubDeviceId() {
        return hubDeviceId;
    }

    public void setHubDeviceId(String hubDeviceId) {
        this.hubDeviceId = hubDeviceId;
    }

    public String getHubAppId() {
        return hubAppId;
    }

    public void setHubAppId(String hubAppId) {
        this.hubAppId = hubAppId;
    }

    public String getHubUid() {
        return hubUid;
    }

    public void setHubUid(String hubUid) {
        this.hubUid = hubUid;
    }
}
