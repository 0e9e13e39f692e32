/*
 * Pairs an emergency number with one of the four tag texts below. A new instance has the tag
 * EMERGENCY and an empty number until it is set.
 */
package com.alnevex.bizrtc.gui;

/**
 * An emergency number and the service it reaches.
 */
public class BizEmergencyNumber
{
    /**
     * The tags are stored as plain text in the emergency table.
     */
    public static final String TAG_POLICE = "POLICE";
    public static final String TAG_MEDICAL = "MEDICAL";
    public static final String TAG_FIRE = "FIRE";
    public static final String TAG_EMERGENCY = "EMERGENCY";

    private String tag_ = TAG_EMERGENCY;
    private String eNumber_ = "";

    public String getTag() { return tag_; }

    public void setTag(String tag) { tag_ = tag; }

    public String geteNumber() { return eNumber_; }

    public void seteNumber(String eNumber) { eNumber_ = eNumber; }
}
