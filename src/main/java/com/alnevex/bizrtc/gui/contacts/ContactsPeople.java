package com.alnevex.bizrtc.gui.contacts;

import android.graphics.Bitmap;
import android.telephony.PhoneNumberUtils;

import com.alnevex.bizrtc.utility.ContactsUtils;

import java.util.ArrayList;

/**
 * A personal contact from the contact server: id, name, photo, numbers, e-mails and address.
 */
public class ContactsPeople
{
    private final String id_;
    private final String name_;
    private final Bitmap photo_;
    private String address_ = "";
    private final ArrayList<PhoneData> phoneDataLists_ = new ArrayList<PhoneData>();
    private final ArrayList<String> emails_ = new ArrayList<String>();

    public ContactsPeople(String id, String name, Bitmap photo)
    {
        id_ = id == null ? "" : id;
        name_ = name == null ? "" : name;
        photo_ = photo;
    }

    public String getId() { return id_; }

    public String getName() { return name_; }

    public Bitmap getPhoto() { return photo_; }

    public String getAddress() { return address_; }

    public void setAddress(String address) { address_ = address == null ? "" : address; }

    public ArrayList<PhoneData> getPhoneDataLists() { return phoneDataLists_; }

    public ArrayList<String> getEmails() { return emails_; }

    public void setPhoneNumberData(String number, String type)
    {
        if (number != null && number.length() > 0)
        {
            PhoneData phoneData = new PhoneData();
            phoneData.setPhoneNumber(number);
            phoneData.setPhoneType(type);
            phoneDataLists_.add(phoneData);
        }
    }

    public void addEmail(String email)
    {
        if (email != null && email.length() > 0)
        {
            emails_.add(email);
        }
    }

    /**
     * True when one of the numbers is the given number, spaces, hyphens and brackets aside.
     */
    public boolean isPhoneNumberFullyMatch(String number)
    {
        String wanted = ContactsUtils.getNormalizedNumber(number);
        for (PhoneData phoneData : phoneDataLists_)
        {
            if (ContactsUtils.getNormalizedNumber(phoneData.getPhoneNumber()).equals(wanted))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the numbers is the same phone number written another way, such as with or
     * without a country or trunk prefix.
     */
    public boolean isPhoneNumberCloselyMatch(String number)
    {
        for (PhoneData phoneData : phoneDataLists_)
        {
            if (PhoneNumberUtils.compare(phoneData.getPhoneNumber(), number))
            {
                return true;
            }
        }
        return false;
    }
}
