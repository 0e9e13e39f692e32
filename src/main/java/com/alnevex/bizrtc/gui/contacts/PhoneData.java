package com.alnevex.bizrtc.gui.contacts;

/**
 * One phone number of a contact and its type label.
 */
public class PhoneData
{
    private String phoneNumber_ = "";
    private String phoneType_ = "";

    public String getPhoneNumber() { return phoneNumber_; }

    public void setPhoneNumber(String phoneNumber) { phoneNumber_ = phoneNumber; }

    public String getPhoneType() { return phoneType_; }

    public void setPhoneType(String phoneType) { phoneType_ = phoneType; }
}
