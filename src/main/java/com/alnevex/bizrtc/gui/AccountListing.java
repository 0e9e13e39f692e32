/*
 * Shows every stored account as a two-line row with user@domain on top and the registration state
 * below. Rows are built again from storage on each refresh. The fragment keeps the account list so
 * that a tap's position maps back to its account, whose id is handed to ProxyList.
 */
package com.alnevex.bizrtc.gui;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.settings.ProxyList;
import com.alnevex.bizrtc.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The accounts with their user, domain and registration state. A row opens the account's proxy
 * list.
 */
public class AccountListing extends ListFragment
{
    /**
     * Holds the same order as the rows on screen, so onListItemClick can index it by position.
     */
    private ArrayList<Account> accounts_ = new ArrayList<Account>();

    public static AccountListing newInstance()
    {
        return new AccountListing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        refreshListAdaptor();
    }

    /**
     * Reads the accounts again, as their registration changes.
     */
    public void refreshListAdaptor()
    {
        // Without an activity, getString and the adapter have no context to work with, so the
        // refresh does nothing.
        if (getActivity() == null)
        {
            return;
        }
        accounts_ = AccountInterface.getObject().getAllAccounts();
        // One check serves every row, so all rows show the same state. It is false when the
        // service is not running.
        boolean isRegistered = ServiceManager.getInstance().getService() != null
                && ServiceManager.getInstance().getService().getGUIController().isUserRegistered();
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (Account account : accounts_)
        {
            HashMap<String, String> row = new HashMap<String, String>();
            // Slots 3 and 7 are joined, so "100" and "pbx" give "100@pbx". An unset slot reads as
            // "", which gives for example "@pbx".
            row.put("user", account.getStringValues(3) + "@" + account.getStringValues(7));
            row.put("state", getString(isRegistered ? R.string.ACCOUNT_ONLINE_STRING : R.string.ACCOUNT_OFFLINE_STRING));
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] {"user", "state"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent intent = new Intent(getActivity(), ProxyList.class);
        // The account id is read as a long from slot 1 and passed under the extra "AccountID".
        intent.putExtra("AccountID", accounts_.get(position).getLongValues(1));
        startActivity(intent);
    }
}
