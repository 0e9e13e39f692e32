/*
 * Lists the device's contacts from the Contacts provider in a cursor-backed list, filtered by a
 * LIKE match on the display name. onActivityCreated wires the views and the search listener. Every
 * change to what is shown, whether a resume, a query change or a submit, goes through
 * refreshContactList, which swaps a fresh cursor into the adapter and switches between the list
 * and the empty text. searchTerm_ is the state shared between the search listener and that
 * refresh. Taps and button clicks reach the host activity only when it implements
 * OnContactsInteractionListener.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;

/**
 * The device phone book's contacts by name, with a search over the names. A tap hands the contact
 * to the activity (onContactSelected2), the directory button opens the LDAP tab and the add button
 * the system's new contact screen. It shows the personal contact list's layout; its sync and
 * delete-list buttons do not apply to the phone book and are hidden.
 */
public class ContactListFragment2 extends Fragment implements View.OnClickListener
{
    /**
     * A cursor adapter needs the _ID column to give each row its id; DISPLAY_NAME is the only
     * column bound to the row text.
     */
    private static final String[] PROJECTION_ = { Contacts._ID, Contacts.DISPLAY_NAME };

    private boolean isDeviceMobility_ = false;
    /**
     * Stays null when the activity does not implement the interface, and then taps and both
     * buttons do nothing.
     */
    private OnContactsInteractionListener onContactsInteractionListener_ = null;
    private SimpleCursorAdapter contactListAdapter_ = null;
    private ListView contactList_ = null;
    private TextView noContact_ = null;
    /**
     * Empty means no filter; onResume reapplies whatever term is held here.
     */
    private String searchTerm_ = "";

    public void setIsDeviceMobility(boolean isDeviceMobility)
    {
        isDeviceMobility_ = isDeviceMobility;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof OnContactsInteractionListener)
        {
            onContactsInteractionListener_ = (OnContactsInteractionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.personal_contact_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        view.findViewById(R.id.syncButton).setVisibility(View.GONE);
        view.findViewById(R.id.contactdeletelistbutton).setVisibility(View.GONE);
        // Both buttons share onClick, which tells them apart by view id.
        view.findViewById(R.id.ld_ldapContact).setOnClickListener(this);
        view.findViewById(R.id.contactaddbutton).setOnClickListener(this);
        noContact_ = (TextView) view.findViewById(R.id.ld_no_contact);
        contactList_ = (ListView) view.findViewById(R.id.ld_contact_list);
        // The adapter starts without a cursor, and refreshContactList supplies one. Flag 0 sets
        // neither auto-requery nor a content observer, so the list changes only when
        // refreshContactList runs.
        contactListAdapter_ = new SimpleCursorAdapter(getActivity(), R.layout.contact_list_fragment_single_item, null,
                new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.text1 }, 0);
        contactList_.setAdapter(contactListAdapter_);
        contactList_.setSelector(R.drawable.list_item_selected);
        contactList_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // the cursor adapter gives the row's Contacts._ID as the item id
                if (onContactsInteractionListener_ != null)
                {
                    // For id 42 this gives the contacts content URI ending in /42, and the
                    // listener also receives the id as the string "42".
                    Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
                    onContactsInteractionListener_.onContactSelected2(contactUri, String.valueOf(id), isDeviceMobility_);
                }
            }
        });
        SearchView searchView = (SearchView) view.findViewById(R.id.ld_searchView);
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // A submit runs the same filter as typing, and returning true marks the query as
                // handled here.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // A null text counts as empty, which clears the filter.
                searchTerm_ = newText == null ? "" : newText;
                refreshContactList();
                return true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter does not observe the provider, so reloading on resume picks up contacts
        // added from the system screen.
        refreshContactList();
    }

    @Override
    public void onDestroyView()
    {
        // closes the cursor shown
        contactListAdapter_.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        if (onContactsInteractionListener_ == null)
        {
            return;
        }
        if (v.getId() == R.id.ld_ldapContact)
        {
            onContactsInteractionListener_.onLDAPTabSelected2();
        }
        else if (v.getId() == R.id.contactaddbutton)
        {
            onContactsInteractionListener_.addContact();
        }
    }

    /**
     * Reads the phone book again, only the names holding the search term when there is one.
     */
    void refreshContactList()
    {
        String selection = null;
        String[] selectionArgs = null;
        // With no term, the null selection and null arguments return every contact.
        if (searchTerm_.length() > 0)
        {
            selection = Contacts.DISPLAY_NAME + " LIKE ?";
            // The term is bound as an argument rather than pasted into the SQL. For example, "an"
            // becomes "%an%", which matches "Anna" and "Dan".
            selectionArgs = new String[] { "%" + searchTerm_ + "%" };
        }
        Cursor cursor = null;
        try
        {
            cursor = getActivity().getContentResolver().query(Contacts.CONTENT_URI, PROJECTION_, selection,
                    selectionArgs, Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
        }
        catch (Exception e)
        {
            // such as a SecurityException while the contacts permission is not granted
            if(RTCLogger.getLogger().isLogEnableFor(40000)) RTCLogger.getLogger().error("contact query :: " + e.toString());
        }
        // If the query threw, the cursor is null, so the list empties. changeCursor closes the
        // previous cursor in either case.
        contactListAdapter_.changeCursor(cursor);
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("contacts :: " + contactListAdapter_.getCount());
        boolean isEmpty = contactListAdapter_.getCount() == 0;
        // The same not-found text appears whether the query failed or simply matched nothing.
        noContact_.setText(R.string.LDAP_DATA_NOT_FOUND);
        noContact_.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        contactList_.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * onAttach takes the activity as this listener when the activity implements it.
     */
    public interface OnContactsInteractionListener
    {
        public void onContactSelected2(Uri contactUri, String id, boolean isDeviceMobility);

        public void onLDAPTabSelected2();

        public void addContact();
    }
}
