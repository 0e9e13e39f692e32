/*
 * Shows the active account's site tag (string slot 90) and the license state held by
 * GUIController.licenseProcess_, with an Activate button. onCreateView publishes the fragment
 * through the static instance_ so that LicenseActivationProcess can call refresh() when an
 * activation ends. onDestroyView clears the reference only if it still points to this fragment. A
 * press on Activate puts the typed site tag in LicenseActivationProcess.tempSiteKey_ before
 * starting the request, so that tag is sent in place of the saved one.
 */
package com.alnevex.bizrtc.gui.license;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;

/**
 * The License page: the site tag and the state of the license, with a button that asks for
 * activation.
 */
public class License extends Fragment implements View.OnClickListener
{
    /**
     * Null whenever no License view exists, so callers check it before calling refresh().
     */
    private static License instance_ = null;
    private TextView state_;
    private EditText siteTag_;

    public static License getInstance()
    {
        return instance_;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.license, container, false);
        state_ = (TextView) view.findViewById(R.id.licenseState);
        siteTag_ = (EditText) view.findViewById(R.id.licenseSiteTag);
        view.findViewById(R.id.licenseActivate).setOnClickListener(this);
        instance_ = this;
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView()
    {
        if (instance_ == this)
        {
            instance_ = null;
        }
        super.onDestroyView();
    }

    public void refresh()
    {
        // An empty tag prints as "none". The second line is the text the last activation left,
        // which is "Not activated" until one finishes.
        String siteTag = AccountInterface.getObject().getActiveAccount().getStringValues(90);
        state_.setText("Site tag: " + (siteTag.length() > 0 ? siteTag : "none") + "\n" + GUIController.licenseProcess_.getLicenseState());
    }

    @Override
    public void onClick(View v)
    {
        LicenseActivationProcess.isActivateClicked_ = true;
        LicenseActivationProcess.tempSiteKey_ = siteTag_.getText().toString();
        GUIController.licenseProcess_.doLicenseProcess();
    }
}
