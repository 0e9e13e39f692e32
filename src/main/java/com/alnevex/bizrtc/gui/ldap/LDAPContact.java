package com.alnevex.bizrtc.gui.ldap;

/**
 * A contact read from a directory or the contact server. The phone number is "type:number",
 * several of them joined by ','.
 */
public class LDAPContact
{
    private String id_ = "";
    private String name_ = "";
    private String phoneNumber_ = "";
    private String emailID_ = "";
    private String address_ = "";

    public String getID() { return id_; }

    public void setID(String id) { id_ = id; }

    public String getName() { return name_; }

    public void setName(String name) { name_ = name; }

    public String getPhoneNumber() { return phoneNumber_; }

    public void setPhoneNumber(String phoneNumber) { phoneNumber_ = phoneNumber; }

    public String getEmailID() { return emailID_; }

    public void setEmailID(String emailID) { emailID_ = emailID; }

    public String getAddress() { return address_; }

    public void setAddress(String address) { address_ = address; }
}
