package com.alnevex.bizrtc.gui.contacts;

import android.app.Fragment;

/**
 * SKELETON: the LDAP directory tab (issue 10).
 */
public class LDAPContactListFragment extends Fragment
{
    public interface OnLDAPContactsInteractionListener
    {
        public void onContactTabSelected();

        public void onLDAPContactSelected(int id);
    }
}
