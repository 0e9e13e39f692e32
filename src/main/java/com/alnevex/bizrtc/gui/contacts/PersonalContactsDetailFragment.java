/*
 * Shows the details of one personal contact, picked by its index in GUIController's contact data,
 * and lets the user call a number, edit the contact or delete it. onActivityCreated binds the
 * views and builds the phone and email adapters; updateData later pushes new lists into those same
 * adapters and sets which parts are visible. A tap on a number is routed by mode: returned as the
 * activity result, sent to MainActivity for a transfer, dialled directly, or passed to the call
 * preference screen. Edit and delete open PersonalContactWebView with the contact id. A static
 * instance_ exposes the live fragment, and the selected index survives recreation through saved
 * state.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.gui.uiutil.RoundedImageView;
import com.alnevex.bizrtc.service.ServiceManager;

import java.util.ArrayList;

public class PersonalContactsDetailFragment  extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Both adapters are created in onActivityCreated and reused by updateData, which calls
     * updateList on them with no null check, so updateData needs onActivityCreated to have run
     * first.
     */
    private personalContactListAdapter ldapContactListAdapter = null ;
    private LDAPContactListEmailAdapter ldapContactListEmailAdapter = null ;
    private ImageButton mEditButton ,
        clearButton_ ;
    /**
     * Set in onActivityCreated and cleared in onDestroy only while it still points at this
     * fragment, so a newer fragment's registration is kept.
     */
    private static PersonalContactsDetailFragment instance_ ;

    public static PersonalContactsDetailFragment getInstance(){
        return instance_ ;
    }

    private RoundedImageView contactImage_ ;
    private TextView emptyView_ , ldapContactName_  ,address ;
    private ListView list_ , ldapEmailID_ ;
    /**
     * When true, tapping a number hands it back to the calling activity instead of starting a
     * call.
     */
    public boolean isDeviceMobility_ = false ;
    private LinearLayout mainlayout_,
                        addrLayout_ ,emailLayout_;

    public void setIsDeviceMobility(boolean isDeviceMobility) {
        isDeviceMobility_ = isDeviceMobility;
    }

    /**
     * Index into GUIController's contact data; -1 means no contact is selected.
     */
    int position = -1;

    public PersonalContactsDetailFragment() {

    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor, so this index
     * comes back only through the saved state read in onCreate.
     */
    public PersonalContactsDetailFragment(int pos) {
        this.position = pos ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("==");
        }
        if (savedInstanceState != null) {
            // The default of -1 keeps the fragment empty when the key is missing.
            position = savedInstanceState.getInt("position", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ldap_contact_detail_fragment_table,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance_ = this ;
        contactImage_ = (RoundedImageView)this.getView().findViewById(R.id.ldap_contact_image);
        emptyView_ = (TextView)this.getView().findViewById(R.id.ldap_empty);
        ldapContactName_ = (TextView) this.getView().findViewById(R.id.ldap_contact_name);
        mEditButton = (ImageButton) this.getView().findViewById(R.id.buttonEditContact) ;
        clearButton_ = (ImageButton) this.getView().findViewById(R.id.clearbuttonLog) ;
        address = (TextView) this.getView().findViewById(R.id.address);
        addrLayout_ = (LinearLayout) this.getView().findViewById(R.id.addresslayout);
        mainlayout_ = (LinearLayout)this.getView().findViewById(R.id.mainlayout);
        ldapEmailID_ = (ListView)this.getView().findViewById(R.id.ldapEmailID);
        emptyView_ = (TextView)this.getView().findViewById(R.id.ldap_empty);
        list_ = (ListView)this.getView().findViewById(R.id.ldapNumbersList);
        emailLayout_ = (LinearLayout) this.getView().findViewById(R.id.emaillayout);
        // Adapters are created only if they are still null. With a contact selected they start
        // with its lists; otherwise they start with null lists that report a count of zero.
        if ( this.position != -1) {
            ArrayList<String>eData_ = GUIController.getContacteMails(this.position) ;

            if ( ldapContactListEmailAdapter == null) {
                ldapContactListEmailAdapter = new LDAPContactListEmailAdapter(getActivity(), eData_, R.layout.ldap_contact_list_email_item);
            }
            ldapEmailID_.setAdapter(ldapContactListEmailAdapter);
            if (RTCLogger.getLogger().isLogEnableFor(40000)) {
                RTCLogger.getLogger().error("eData_.size() :: " + eData_.size());
            }
            // The email section is shown only when the contact has at least one address;
            // updateData repeats the same check.
            if ( eData_.size() > 0) {
                emailLayout_.setVisibility(View.VISIBLE);
            } else {
                emailLayout_.setVisibility(View.GONE);
            }

            ArrayList<PhoneData> data_ = GUIController.getPhoneDataLists(this.position);
            if (ldapContactListAdapter == null) {
                ldapContactListAdapter = new personalContactListAdapter(getActivity(), data_, R.layout.ldap_contact_list_single_item);
            }
            list_.setAdapter(ldapContactListAdapter);
            // Field 4 of the contact record fills the address view, field 2 fills the name, and
            // field 1 is the id passed to the web screen.
            String addr = GUIController.getContactDATA(this.position , 4) ;
            if ( addr.length() > 0 ) {
                address.setText(addr);
                addrLayout_.setVisibility(View.VISIBLE);
            } else {
                addrLayout_.setVisibility(View.GONE);
            }
            // ContactActivity2 is told the detail is open here, and told it is closed in
            // onDestroy.
            ContactActivity2.getInstance().setPersonalDetailOpen(true);
        } else {
            ldapContactListEmailAdapter = new LDAPContactListEmailAdapter(getActivity(), null, R.layout.ldap_contact_list_email_item);
            ldapEmailID_.setAdapter(ldapContactListEmailAdapter);
            ldapContactListAdapter = new personalContactListAdapter(getActivity(), null, R.layout.ldap_contact_list_single_item);
            list_.setAdapter(ldapContactListAdapter);
        }
        list_.setOnItemClickListener(this);
        mEditButton.setOnClickListener(this);
        clearButton_.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the name again on each resume picks up any change to the contact data made while
        // another screen was on top.
        if (this.position != -1) {
            ldapContactName_.setText(GUIController.getContactDATA(this.position, 2));
        }

    }

    @Override
    public void onDestroy() {
        if (instance_ == this) {
            instance_ = null;
        }
        ContactActivity2.getInstance().setPersonalDetailOpen(false);
        super.onDestroy();
    }

    /**
     * Adapter for the phone list. getItem and getItemId both return the row index, and the number
     * itself is read through getPhoneNumberFromPosition.
     */
    public class personalContactListAdapter extends BaseAdapter {
        private ArrayList<PhoneData> phoneData_ ;
        private int resource_ ;
        private LayoutInflater inflater_ = null ;

        public personalContactListAdapter(Activity a, ArrayList<PhoneData> phoneData, int resource) {
            this.phoneData_ = phoneData;
            this.resource_ = resource;
            inflater_ = (LayoutInflater) a
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (this.phoneData_ != null)
                return this.phoneData_.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            // Rows are inflated only when no recycled view is given. The title view is hidden in
            // every row, so only the number shows.
            if (currentView == null) {
                currentView = inflater_.inflate(R.layout.ldap_contact_list_single_item, null);
            }
            TextView phno = (TextView) currentView.findViewById(R.id.phoneNumber);
            TextView phTitle = (TextView) currentView.findViewById(R.id.phoneTitle);
            if (this.phoneData_ != null && this.phoneData_.size() > 0) {
                phno.setText(this.phoneData_.get(position).getPhoneNumber());
                phTitle.setVisibility(View.GONE);
            } else {
                phno.setVisibility(View.GONE);
                phTitle.setVisibility(View.GONE);
            }
            return currentView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Replaces the list reference and redraws; passing null empties the list.
         */
        public void updateList(ArrayList<PhoneData> listData) {
            this.phoneData_ = listData;
            super.notifyDataSetChanged();
        }

        public String getPhoneNumberFromPosition(int position) {
            String number = "";
            // Returns "" for a null or empty list, which onItemClick treats as nothing to dial.
            if (this.phoneData_ != null && this.phoneData_.size() > 0) {
                number = this.phoneData_.get(position).getPhoneNumber();
            }
            return number;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        String phNumber = "";
        if (this.ldapContactListAdapter != null) {
            phNumber = this.ldapContactListAdapter.getPhoneNumberFromPosition(pos);

            // A blank number ends the handler with no action.
            if ( phNumber.length() > 0) {
                // Mobility mode ends the picker flow: the number goes back to the caller under the
                // key number, and the activity finishes.
                if ( isDeviceMobility_) {
                    Intent phNoInt = new Intent();
                    phNoInt.putExtra("number", phNumber);
                    getActivity().setResult(Activity.RESULT_OK, phNoInt);
                    getActivity().finish();
                } else {
                    if (GUIController.getIsTransfer()) {
                        // During a transfer the number is posted to MainActivity as a message with
                        // what set to 26. If MainActivity has no instance, the tap is dropped.
                        Message msg = Message.obtain();
                        msg.what = 26;

                        msg.obj = phNumber;
                        if ( MainActivity.getInstance() != null) {
                            MainActivity.getInstance().sendData(msg);
                        }
                    } else if (BizRTC.isDeviceTC) {
                        if (ServiceManager.getInstance().getService() != null) {
                            ServiceManager.getInstance().getService().getGUIController().MakeCall(phNumber);
                        }
                    } else {
                        // Everything up to the first colon is dropped. sip:1234 becomes 1234 and
                        // a:b:c becomes b, while abc: splits into a single part and ends as "", so
                        // no call is made.
                        if (phNumber.contains(":")) {
                            String[] phArray = phNumber.split(":");
                            if (phArray.length > 1) {
                                phNumber = phArray[1];
                            } else {
                                phNumber = "";
                            }
                        }
                        if (phNumber.length() > 0) {
                            GUIController.launchBizRTCCallPrerence(ldapContactName_.getText().toString(), phNumber);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes with the current index. After delete has reset it to -1, this shows the empty
     * state.
     */
    public void updateData() {
        updateData(position);
    }

    public void updateData(int pos) {
        this.position = pos ;
        if ( RTCLogger.getLogger().isLogEnableFor(40000) ) {
            RTCLogger.getLogger().error("pos :: "+pos);
        }
        // With no contact, the number list, buttons, address and main layout are hidden and the
        // empty view is shown; the adapters keep their old lists.
        if ( this.position == -1 ) {
            list_.setVisibility(View.GONE);
            emptyView_.setVisibility(View.VISIBLE);
            mEditButton.setVisibility(View.GONE);
            clearButton_.setVisibility(View.GONE);
            addrLayout_.setVisibility(View.GONE);
            mainlayout_.setVisibility(View.GONE);
        } else {
            ldapContactName_.setText(GUIController.getContactDATA(this.position, 2));

            list_.setVisibility(View.VISIBLE);
            emptyView_.setVisibility(View.GONE);
            mEditButton.setVisibility(View.VISIBLE);
            clearButton_.setVisibility(View.VISIBLE);
            mainlayout_.setVisibility(View.VISIBLE);
            ArrayList<PhoneData> data_ = GUIController.getPhoneDataLists(this.position);
            // Lists are pushed into the existing adapters, so both must already have been created
            // in onActivityCreated.
            ldapContactListAdapter.updateList(data_);
            ArrayList<String>eData_ = GUIController.getContacteMails(this.position) ;

            if (RTCLogger.getLogger().isLogEnableFor(40000)) {
                RTCLogger.getLogger().error("eData_.size() :: " + eData_.size());
            }
            if ( eData_.size() > 0) {
                emailLayout_.setVisibility(View.VISIBLE);
            } else {
                emailLayout_.setVisibility(View.GONE);
            }
            ldapContactListEmailAdapter.updateList(eData_);
            String addr = GUIController.getContactDATA(this.position, 4);
            if (RTCLogger.getLogger().isLogEnableFor(40000)) {
                RTCLogger.getLogger().error("addr :: " + addr);
            }
            if (addr.length() > 0) {
                address.setText(addr);
                addrLayout_.setVisibility(View.VISIBLE);
            } else {
                // An empty address is INVISIBLE here, which keeps its space in the layout, whereas
                // onActivityCreated uses GONE.
                addrLayout_.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            // The contact id is read before the index is reset, since reading it afterwards would
            // use -1. The reset makes a later updateData() show the empty state.
            case R.id.clearbuttonLog :
                Intent dintent = new Intent(BizRTCContextProvider.getApplication().getApplicationContext(), PersonalContactWebView.class);
                dintent.putExtra("action", "deletecontact");
                dintent.putExtra("contactid", GUIController.getContactDATA(this.position, 1));
                this.position = -1;
                startActivity(dintent);
                break;

            // Edit keeps the index, so onResume reads the same contact's name again on return.
            case R.id.buttonEditContact :
                Intent eintent = new Intent(BizRTCContextProvider.getApplication().getApplicationContext(), PersonalContactWebView.class);
                eintent.putExtra("action", "editcontact");
                eintent.putExtra("contactid", GUIController.getContactDATA(this.position, 1));
                startActivity(eintent);
                break;
        }

    }

    /**
     * Same pattern as the phone adapter, for the contact's email strings; rows hide their title
     * and show only the address.
     */
    private class LDAPContactListEmailAdapter extends  BaseAdapter {
        private ArrayList<String> emailData_ ;
        private int resource_ ;
        private LayoutInflater inflater_ = null ;

        public LDAPContactListEmailAdapter(Activity a, ArrayList<String> emailData, int resource) {
            this.emailData_ = emailData;
            this.resource_ = resource;
            inflater_ = (LayoutInflater) a
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (this.emailData_ != null)
                return this.emailData_.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            if (currentView == null) {
                currentView = inflater_.inflate(R.layout.ldap_contact_list_email_item, null);
            }
            TextView email = (TextView) currentView.findViewById(R.id.emailID);
            TextView emailTitle = (TextView) currentView.findViewById(R.id.emailTitle);
            if (this.emailData_ != null && this.emailData_.size() > 0) {
                emailTitle.setVisibility(View.GONE);
                email.setText(this.emailData_.get(position));
            } else {
                email.setVisibility(View.GONE);
                emailTitle.setVisibility(View.GONE);
            }
            return currentView;
        }

        /**
         * Swaps in the new list reference and redraws; null empties the list.
         */
        public void updateList(ArrayList<String> listData) {
            this.emailData_ = listData;
            super.notifyDataSetChanged();
        }
    }
}
