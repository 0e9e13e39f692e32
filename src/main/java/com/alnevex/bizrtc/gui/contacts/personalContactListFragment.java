/*
 * Shows the contacts held by GUIController as a searchable, filterable list with buttons for
 * syncing, adding and deleting contacts. onCreate publishes the fragment through a static
 * instance, onActivityCreated binds the views and builds the adapter, and onResume reloads the
 * list. Typing filters the adapter locally. Submitting a query also starts a fetch that uses the
 * search term and spins the sync button. updateData later stops the spin, records any error text
 * and rebuilds the list. Row taps and the LDAP button are passed to the hosting activity through
 * OnContactsInteractionListener.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.SearchView;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;

import java.util.ArrayList;

public class personalContactListFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the fragment that most recently ran onCreate and is null before that, so getInstance
     * gives outside code a handle for calling updateData.
     */
    private static personalContactListFragment instance_;
    SearchView ldSearchView;
    public Account account_ = null;
    Button ldContact, ldLdapContact;
    ListView ldContactList;
    TextView ldNoContact;
    Animation animation = null;
    private OnContactsInteractionListener onPersonalContactsInteractionListener;
    private PersonalContactListAdapter personalContactListAdapter_;
    ImageButton syncButton;
    /**
     * An empty or blank value means the empty-list view shows the default personal-contact text
     * instead of an error.
     */
    String errorMessage_ = "";
    /**
     * Kept so that refreshContactList can reapply the last filter and syncContact can pass the
     * same term to the fetch.
     */
    private String searchTerm_;
    private ImageButton mEditButton;
    private ImageButton mEditDeleteListButton;

    public static  personalContactListFragment getInstance() {
        return instance_;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance_ = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personal_contact_list_fragment, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ldContact = (Button) getView().findViewById(R.id.ld_ldapContact);
        ldContact.setOnClickListener(this);

        ldContactList = (ListView) getView().findViewById(R.id.ld_contact_list);
        ldNoContact = (TextView) getView().findViewById(R.id.ld_no_contact);
        syncButton = (ImageButton) getView().findViewById(R.id.syncButton);

        syncButton.setOnClickListener(this);

        mEditButton = (ImageButton) getView().findViewById(R.id.contactaddbutton);
        mEditButton.setOnClickListener(this);

        mEditDeleteListButton = (ImageButton) getView().findViewById(R.id.contactdeletelistbutton);
        mEditDeleteListButton.setOnClickListener(this);

        // The adapter is built only once and reused if the view is created again. It starts with
        // the names GUIController holds at that moment.
        if (personalContactListAdapter_ == null) {
            personalContactListAdapter_ = new  PersonalContactListAdapter(getActivity(), getNameList(), R.layout.contact_list_fragment_single_item);
        }
        ldContactList.setAdapter(personalContactListAdapter_);
        ldContactList.setSelector(R.drawable.list_item_selected);

        ldContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3) {
                // The row index refers to the filtered list, so the stored contact index is used
                // instead. For example, if a filter leaves contacts 3 and 7, tapping row 0 selects
                // contact 3.
                nameIndexMap nIdxMap = (nameIndexMap) personalContactListAdapter_.getItem(index);
                onPersonalContactsInteractionListener.onContactSelected(nIdxMap.getContactIndex(), false );
                personalContactListAdapter_.notifyDataSetChanged();
            }
        });
        setupSearchView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onPersonalContactsInteractionListener = (OnContactsInteractionListener) activity;
        } catch(Exception e) {
            // The hosting activity may not implement this interface
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This uses the adapter and views from onActivityCreated, which the lifecycle runs before
        // onResume.
        refreshContactList();
        this.account_ = AccountInterface.getObject().getActiveAccount() ;
    }

    protected void hideSoftKeyboard(SearchView input) {
        InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethod.hideSoftInputFromWindow(input.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public void startAnimation()
    {
        if(RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("START ANIMATION") ;
        animation = AnimationUtils.loadAnimation(BizRTCContextProvider.getContext(),R.anim.rotate);
        syncButton.startAnimation(animation);
    }

    public void stopAnimation()
    {
        if(RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("STOP ANIMATION") ;
        // The animation is only set by startAnimation, so calling stop before any start does
        // nothing.
        if(animation != null)
        {
            syncButton.clearAnimation();
            animation.cancel();
        }
    }

    public void syncContact()
    {
        startAnimation();
        uMobilityPersonalContactsFetch _uMobilityPersonalContactsFetch = new uMobilityPersonalContactsFetch();
        // The fetch gets the current search term, which may be null if nothing has been typed yet.
        _uMobilityPersonalContactsFetch.startContactFetchProcess(searchTerm_);
    }

    public void setupSearchView() {
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        ldSearchView = (SearchView) getView().findViewById(R.id.ld_searchView);
        // Keeps the search field expanded instead of collapsed to an icon.
        ldSearchView.setIconifiedByDefault(false);
        ldSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        ldSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                    RTCLogger.getLogger().info("Search query submitted") ;

                // The list stays disabled until the sync started here reaches updateData(), which
                // enables it again.
                ldContactList.setEnabled(false);
                hideSoftKeyboard(ldSearchView);
                searchTerm_ = query;
                // Filtering locally first narrows the list right away, while the sync below
                // fetches fresh data for the same query.
                personalContactListAdapter_.getFilter().filter(query);
                syncContact();
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                    RTCLogger.getLogger().info("Query text changed : "+newText) ;
                // Each text change only filters the local list; no fetch starts until the query is
                // submitted.
                personalContactListAdapter_.getFilter().filter(newText);
                searchTerm_ = newText;
                return true;
            }
        });
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("requestCode :: "+ requestCode) ;
        // Both web-view launches in onClick use request code 200, so returning from either add or
        // delete starts a sync. The result code is not checked.
        if(200 == requestCode)
        {
            syncContact();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ld_ldapContact:
                onPersonalContactsInteractionListener.onLDAPTabSelected();
                break;
            case R.id.syncButton:
                syncContact();
                break;
            case R.id.contactaddbutton:
                //Launch Edit Web page
                Intent intent = new Intent(BizRTCContextProvider.getApplication().getApplicationContext(), PersonalContactWebView.class);
                // The "action" extra tells PersonalContactWebView which page to open: adding a
                // contact here, or deleting a contact list below.
                intent.putExtra("action","addcontact");
                startActivityForResult(intent,200);
                break;
            case R.id.contactdeletelistbutton:
                //Launch Edit Web page
                Intent intentDel = new Intent(BizRTCContextProvider.getApplication().getApplicationContext(), PersonalContactWebView.class);
                intentDel.putExtra("action","deletecontactlist");
                startActivityForResult(intentDel,200);
                break;
        }
    }

    /**
     * Reloads the full name list from GUIController and then reapplies the last search term.
     */
    void refreshContactList() {
        if(RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("==") ;
        personalContactListAdapter_.updateData(getNameList());
        // Filtering finishes later on the UI thread, so the count checked below is still the count
        // of the unfiltered list.
        personalContactListAdapter_.getFilter().filter(this.searchTerm_);

        if (personalContactListAdapter_.getCount() > 0) {
            ldNoContact.setVisibility(View.GONE);
            ldContactList.setVisibility(View.VISIBLE);
        } else {
            ldNoContact.setVisibility(View.VISIBLE);
            ldContactList.setVisibility(View.GONE);

            // Trimming makes a message of only spaces fall back to the default text.
            if(errorMessage_.trim().length() > 0) {
                ldNoContact.setText(errorMessage_);
            } else {
                ldNoContact.setText(getActivity().getResources().getText(R.string.STRING_PERSONAL_CONTACT));
            }
        }
    }

    /**
     * Pairs a display name with its position in GUIController's contact store. Because the filter
     * copies these objects rather than positions, a filtered row can still lead back to the right
     * contact.
     */
    public class nameIndexMap{
        private String name_; private int index_;
        public nameIndexMap(String str, int index)
        {
            this.name_ = str; this.index_ = index;
        }
        public String getName()
        {
            return name_;
        }
        public int  getContactIndex()
        {
            return this.index_;
        }
    }

    /**
     * Clears the in-progress state started by syncContact: it rebuilds the list, stops the spin
     * and re-enables row taps. The error text is kept until the next call replaces it.
     */
    public void updateData(String errorMessage) {
        if(RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("==") ;
        errorMessage_ = errorMessage;
        refreshContactList();
        stopAnimation();
        ldContactList.setEnabled(true);

    }

    public ArrayList<nameIndexMap> getNameList() {
        ArrayList<nameIndexMap> listName = new ArrayList<nameIndexMap>();

        // Field 2 of each contact supplies the text that is shown and filtered. The loop index
        // becomes the contact index passed to onContactSelected.
        for (int i = 0; i < GUIController.getContactSize(); i++) {
            listName.add(new nameIndexMap(GUIController.getContactDATA(i, 2), i));
        }
        if(RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("== :: "+ listName.size()) ;
        return listName;
    }

    public interface OnContactsInteractionListener {

        public void addContact();

        public void onContactSelected(int contactId, boolean primaryNumber);

        public void onLDAPTabSelected();
    }

    /**
     * Displays names_ and swaps that list out when filtering finishes or when updateData is
     * called.
     */
    public class PersonalContactListAdapter extends BaseAdapter implements Filterable{
        private class ViewHolder {
            QuickContactBadge icon;
            TextView nameText;
        }

        /**
         * Either the full list or a filtered copy, depending on the last operation. A null value
         * counts as empty in getCount.
         */
        private ArrayList<nameIndexMap> names_	= null;
        private LayoutInflater inflater 		= null;
        private int listresource 				= 0;
        private Activity activity_;
        private ValueFilter valueFilter;

        public PersonalContactListAdapter( Activity activity, ArrayList<nameIndexMap> list, int layout) {
            this.activity_ = activity;
            this.names_ = list;
            inflater = (LayoutInflater)this.activity_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listresource = layout;
        }

        public int getCount() {
            return ((names_!=null)? names_.size(): 0);
        }

        public Object getItem(int index) {
            return names_.get(index);
        }


        public View getView(int position, View rView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated only when none is recycled. The holder is attached as the tag so
            // recycled views carry it along.
            if(rView==null) {
                rView = inflater.inflate(R.layout.contact_list_fragment_single_item, null);
                holder = new ViewHolder();
                rView.setTag(holder);
            } else {
                holder = (ViewHolder)rView.getTag();
            }
            // The text view is looked up again on every call, even for a recycled view that
            // already has a holder.
            holder.nameText = (TextView)rView.findViewById(R.id.text1);

            if(names_.get(position) != null)
            {
                // An empty name is shown as "No Name", just like a missing entry.
                if(names_.get(position).getName().length() > 0)
                    holder.nameText.setText( names_.get( position ).getName() );
                else
                    holder.nameText.setText("No Name");
            }
            else
            {
                holder.nameText.setText("No Name");
            }

            return rView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter==null) {
                valueFilter=new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Filters a fresh copy of GUIController's names on each run, so both widening and
         * narrowing a query start from the full set.
         */
        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results=new FilterResults();
                ArrayList<nameIndexMap> nList = getNameList();
                // A null or empty query returns every name. Otherwise the match is a
                // case-insensitive substring test: "an" becomes "AN" and matches "DANA".
                if(constraint!=null && constraint.length()>0) {
                    ArrayList<nameIndexMap> filterList=new ArrayList<nameIndexMap>();
                    for ( int i=0;i<nList.size();i++) {
                        if((nList.get(i).getName().toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {
                            filterList.add( nList.get(i) );
                        }
                    }
                    results.count=filterList.size();
                    results.values=filterList;

                } else {
                    results.count=nList.size();
                    results.values=nList;
                }
                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This replaces the displayed list with either the filtered copy or the full list
                // from performFiltering.
                names_ = (ArrayList<nameIndexMap>) results.values;
                notifyDataSetChanged();
            }

        }

        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        /**
         * Sets the list directly without filtering it. refreshContactList reapplies the filter
         * right after calling this.
         */
        public void updateData(ArrayList<nameIndexMap> list) {
            names_ = list;
            super.notifyDataSetChanged();
        }
    }
}
