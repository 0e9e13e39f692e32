/*
 * A ListFragment of five fixed rows whose positions are the ROW_ constants, so the ROWS array and
 * the constants must stay in the same order. The host activity must implement
 * OnSettingsListInteractionListener; onAttach casts it and throws ClassCastException otherwise.
 * Taps on the first four rows go to the listener. Network starts NetWorkSettingActivity directly,
 * and a long press on About starts HiddenSettings.
 */
package com.alnevex.bizrtc.gui.settings;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.network.NetWorkSettingActivity;

/**
 * The settings menu. Its rows open the account list, the License and About pages, the
 * enterprise feature portal and the network settings; a long press on About opens the hidden
 * settings.
 */
public class SettingsListFragment extends ListFragment implements AdapterView.OnItemLongClickListener
{
    static final int ROW_ACCOUNTS = 0;
    static final int ROW_LICENSE = 1;
    static final int ROW_ABOUT = 2;
    static final int ROW_ENTERPRISE_FEATURES = 3;
    static final int ROW_NETWORK = 4;
    private static final String[] ROWS = {"Accounts", "License", "About", "Enterprise features", "Network"};

    private OnSettingsListInteractionListener listener_;

    public interface OnSettingsListInteractionListener
    {
        public void onAccountSelected();

        public void onLicenseSelected();

        public void onAboutSelected();

        public void onEnterpriseDNDSelected();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        listener_ = (OnSettingsListInteractionListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // simple_list_item_1 shows each string as a single text row.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ROWS));
        // ListFragment only routes taps, so long presses need this separate listener.
        getListView().setOnItemLongClickListener(this);
        // on a tablet the right pane opens on the page that was open, About otherwise
        if (BizRTC.deviceType_ != 0)
        {
            // Only the account and license pages are reopened; any other flag falls to default and
            // does nothing here.
            switch (SettingsActivity.FragmentDisplayflag)
            {
                case SettingsActivity.ACCOUNT_FRAGMENT_LISTING_FLAG: listener_.onAccountSelected(); break;
                case SettingsActivity.LICENSE_FRAGMENT_FLAG: listener_.onLicenseSelected(); break;
                default: break;
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The positions match the order of ROWS; default ignores any other position.
        switch (position)
        {
            case ROW_ACCOUNTS: listener_.onAccountSelected(); break;
            case ROW_LICENSE: listener_.onLicenseSelected(); break;
            case ROW_ABOUT: listener_.onAboutSelected(); break;
            case ROW_ENTERPRISE_FEATURES: listener_.onEnterpriseDNDSelected(); break;
            case ROW_NETWORK: startActivity(new Intent(getActivity(), NetWorkSettingActivity.class)); break;
            default: break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Returning true consumes the press, so no tap follows. Other rows return false and behave
        // normally.
        if (position == ROW_ABOUT)
        {
            startActivity(new Intent(getActivity(), HiddenSettings.class));
            return true;
        }
        return false;
    }
}
