/*
 * A plain holder of device-wide values with getters and setters that accept anything set. Nothing
 * here reads or writes storage, so whoever fills it decides where the values come from. Both
 * interface names start as "Default", the MAC as empty, the two flags false and the three numbers
 * 0. print() writes all eight values to the log on one line at info level.
 */
package com.alnevex.bizrtc.gui.settings;

import com.bizrtc.swig.RTCLogger;

/**
 * Settings of the device rather than of an account: the network interfaces to use for VPN and
 * cellular data ("Default" lets the application choose), the virtual MAC and what provisioning
 * sets for audio, sharing and reset.
 */
public class DeviceSettings
{
    private String cellDataInterface_ = "Default";
    private String vpnInterface_ = "Default";
    private String deviceMAC_ = "";
    private boolean deviceSharingMode_ = false;
    private boolean locationSharing_ = false;
    private int toolReset_ = 0;
    private int micSource_ = 0;
    private int audioMode_ = 0;

    public String getCellDataInterface() { return cellDataInterface_; }

    public void setCellDataInterface(String name) { cellDataInterface_ = name; }

    public String getVPNInterface() { return vpnInterface_; }

    public void setVPNInterface(String name) { vpnInterface_ = name; }

    public String getDeviceMAC() { return deviceMAC_; }

    public void setDeviceMAC(String mac) { deviceMAC_ = mac; }

    public boolean getDeviceSharingMode() { return deviceSharingMode_; }

    public void setDeviceSharingMode(boolean sharing) { deviceSharingMode_ = sharing; }

    public boolean getLocationSharing() { return locationSharing_; }

    public void setLocationSharing(boolean sharing) { locationSharing_ = sharing; }

    public int gettoolReset() { return toolReset_; }

    public void settoolReset(int toolReset) { toolReset_ = toolReset; }

    public int getMicSource() { return micSource_; }

    public void setMicSource(int micSource) { micSource_ = micSource; }

    public int getAudioMode() { return audioMode_; }

    public void setAudioMode(int audioMode) { audioMode_ = audioMode; }

    public void print()
    {
        // The message is built only after the level check, so no strings are joined when info
        // logging is off.
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("DeviceSettings [cell :: " + cellDataInterface_ + ", vpn :: " + vpnInterface_
                + ", mac :: " + deviceMAC_ + ", sharing :: " + deviceSharingMode_ + ", location :: " + locationSharing_
                + ", toolReset :: " + toolReset_ + ", mic :: " + micSource_ + ", audio :: " + audioMode_ + "]");
    }
}
