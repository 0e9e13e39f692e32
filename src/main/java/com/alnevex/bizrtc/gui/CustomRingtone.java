package com.alnevex.bizrtc.gui;

/**
 * A ringtone played for calls that match its rule; a blue-code ringtone overrides the volume.
 */
public class CustomRingtone
{
    private String ringToneName_ = "";
    private String ringToneRule_ = "";
    private boolean isBlueCodeRingEnable_ = false;

    public String getRingToneName() { return ringToneName_; }

    public void setRingToneName(String name) { ringToneName_ = name; }

    public String getRingToneRule() { return ringToneRule_; }

    public void setRingToneRule(String rule) { ringToneRule_ = rule; }

    public boolean isBlueCodeRingEnable() { return isBlueCodeRingEnable_; }

    public void setIsBlueCodeRingEnable(boolean enable) { isBlueCodeRingEnable_ = enable; }
}
