package com.alnevex.bizrtc.gui.contacts;

import android.app.Fragment;
import android.net.Uri;

/**
 * SKELETON: the phone book list (issue 8).
 */
public class ContactListFragment2 extends Fragment
{
    private boolean isDeviceMobility_ = false;

    public void setIsDeviceMobility(boolean isDeviceMobility)
    {
        isDeviceMobility_ = isDeviceMobility;
    }

    public interface OnContactsInteractionListener
    {
        public void onContactSelected2(Uri contactUri, String id, boolean isDeviceMobility);

        public void onLDAPTabSelected2();

        public void addContact();
    }
}
