/*
 * Builds the About page in code, with no layout file: one padded TextView shows the application
 * name on its first line and "Version " followed by BizRTC.VERSION on its second.
 */
package com.alnevex.bizrtc.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;

/**
 * The About page: the application's name and version.
 */
public class About extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView about = new TextView(getActivity());
        about.setPadding(32, 32, 32, 32);
        about.setTextSize(18);
        about.setText(getString(R.string.APP_NAME) + "\nVersion " + BizRTC.VERSION);
        return about;
    }
}
