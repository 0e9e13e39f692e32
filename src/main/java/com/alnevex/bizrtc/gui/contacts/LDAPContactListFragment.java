/*
 * Runs LDAP directory searches on a background AsyncTask and lists the names found.
 * onActivityCreated inflates the personal contact list layout, relabels its directory button as
 * the way back to the contacts tab, hides the other buttons and starts a search for searchTerm_
 * straight away. Each keystroke and each submit calls search, which records the term and starts a
 * SearchTask for the active account. onPostExecute stores the results in LDAPDirectory and fills
 * the adapter in the same order, so the index passed on a tap addresses that shared list.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.ldap.LDAPContact;
import com.alnevex.bizrtc.gui.ldap.LDAPDirectory;

import java.util.ArrayList;

/**
 * The LDAP directory tab: searches the active account's directory for the text of the search
 * view (all entries while it is empty) and lists the names found. A tap calls
 * onLDAPContactSelected with the row's index into LDAPDirectory's contacts; the Contacts button
 * calls onContactTabSelected.
 */
public class LDAPContactListFragment extends Fragment implements View.OnClickListener
{
    /**
     * Null when the activity does not implement the interface; taps and the button are then
     * ignored.
     */
    private OnLDAPContactsInteractionListener listener_ = null;
    private SearchView searchView_;
    private ListView list_;
    private TextView noContact_;
    private ArrayAdapter<String> adapter_;
    /**
     * onActivityCreated searches this term again, so a rebuilt view shows the last term's results,
     * or every entry when the term is empty.
     */
    private String searchTerm_ = "";

    public interface OnLDAPContactsInteractionListener
    {
        public void onContactTabSelected();

        /**
         * id is the tapped row index, which equals the index into LDAPDirectory's contacts.
         */
        public void onLDAPContactSelected(int id);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof OnLDAPContactsInteractionListener)
        {
            listener_ = (OnLDAPContactsInteractionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.personal_contact_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Button contacts = (Button) getView().findViewById(R.id.ld_ldapContact);
        // The shared layout's directory button is relabelled so it leads back to the contacts tab.
        contacts.setText("Contacts");
        contacts.setOnClickListener(this);
        getView().findViewById(R.id.syncButton).setVisibility(View.GONE);
        getView().findViewById(R.id.contactaddbutton).setVisibility(View.GONE);
        getView().findViewById(R.id.contactdeletelistbutton).setVisibility(View.GONE);
        noContact_ = (TextView) getView().findViewById(R.id.ld_no_contact);
        list_ = (ListView) getView().findViewById(R.id.ld_contact_list);
        // Starts empty; onPostExecute fills it.
        adapter_ = new ArrayAdapter<String>(getActivity(), R.layout.contact_list_fragment_single_item, R.id.text1, new ArrayList<String>());
        list_.setAdapter(adapter_);
        list_.setSelector(R.drawable.list_item_selected);
        list_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
                if (listener_ != null) listener_.onLDAPContactSelected(index);
            }
        });
        searchView_ = (SearchView) getView().findViewById(R.id.ld_searchView);
        searchView_.setIconifiedByDefault(false);
        searchView_.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query)
            {
                // Only a submit hides the keyboard; while typing it stays up.
                InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(searchView_.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                search(query);
                return true;
            }

            public boolean onQueryTextChange(String newText)
            {
                // execute runs tasks one after another on AsyncTask's default serial executor, so
                // the results for the most recently typed text are applied last.
                search(newText);
                return true;
            }
        });
        search(searchTerm_);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ld_ldapContact && listener_ != null)
        {
            listener_.onContactTabSelected();
        }
    }

    /**
     * Runs the directory search for the text in the background; its result replaces the list.
     */
    public void search(String text)
    {
        if (RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("LDAP search for :: " + text);
        // A null text becomes empty, which buildFilter turns into a match on every entry.
        searchTerm_ = (text == null) ? "" : text;
        // The account is read when the task is created, so each search uses the account active at
        // that moment.
        new SearchTask(AccountInterface.getObject().getActiveAccount()).execute(searchTerm_);
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<LDAPContact>>
    {
        private final Account account_;
        /**
         * Set only on failure, and shown in place of the not-found text.
         */
        private String error_ = "";

        SearchTask(Account account)
        {
            account_ = account;
        }

        @Override
        protected ArrayList<LDAPContact> doInBackground(String... text)
        {
            try
            {
                // text[0] is the single term passed to execute. LDAPDirectory.search blocks on the
                // network, which is why it runs here.
                return LDAPDirectory.search(account_, text[0]);
            }
            catch (Exception e)
            {
                if (RTCLogger.getLogger().isLogEnableFor(40000))
                    RTCLogger.getLogger().error("LDAP search failed :: " + e.getMessage());
                error_ = (e.getMessage() != null) ? e.getMessage() : e.toString();
                // A failure becomes an empty result, so onPostExecute also clears the stored
                // contacts and the list.
                return new ArrayList<LDAPContact>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<LDAPContact> contacts)
        {
            // If the fragment was detached while the search ran, neither LDAPDirectory nor the
            // views are touched.
            if (!isAdded() || getView() == null)
            {
                return;
            }
            // The contacts are stored before the adapter is filled from the same list, which keeps
            // row and directory indexes equal.
            LDAPDirectory.setContacts(contacts);
            adapter_.clear();
            for (LDAPContact contact : contacts)
            {
                // An entry with an empty name still gets a row, so positions stay aligned.
                adapter_.add(contact.getName().length() > 0 ? contact.getName() : "No Name");
            }
            if (contacts.size() > 0)
            {
                noContact_.setVisibility(View.GONE);
                list_.setVisibility(View.VISIBLE);
            }
            else
            {
                // A search error message takes the place of the not-found text.
                noContact_.setText(error_.length() > 0 ? error_ : getString(R.string.LDAP_DATA_NOT_FOUND));
                noContact_.setVisibility(View.VISIBLE);
                list_.setVisibility(View.GONE);
            }
        }
    }
}
