package com.alnevex.bizrtc.gui.contacts;

import android.app.Fragment;

/**
 * SKELETON: one directory entry (issue 10).
 */
public class LDAPContactDetailFragment extends Fragment
{
    private static LDAPContactDetailFragment instance_ = null;
    private int position_ = -1;
    private boolean isDeviceMobility_ = false;

    public LDAPContactDetailFragment()
    {
    }

    public LDAPContactDetailFragment(int position)
    {
        position_ = position;
    }

    public static LDAPContactDetailFragment getInstance()
    {
        return instance_;
    }

    public void setIsDeviceMobility(boolean isDeviceMobility)
    {
        isDeviceMobility_ = isDeviceMobility;
    }

    public void updateData(int position)
    {
        position_ = position;
    }
}
