/*
 * Shows one phone-book contact with its photo, name and phone numbers, and acts on a tapped
 * number. The contact arrives through the constructor, through setContact called from the
 * activity, or from saved state. onResume calls refreshView, which replays setContact with the
 * stored URI and id to redraw the views. The static instance is published in onActivityCreated,
 * after the views are looked up in the same call, and cleared in onDestroy. A tapped number is
 * handled in priority order: device-mobility result, transfer message to MainActivity, direct call
 * on a TC device, or the call preference screen.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.ApplicationResource;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.gui.uiutil.RoundedImageView;
import com.alnevex.bizrtc.service.ServiceManager;
import com.alnevex.bizrtc.utility.ContactsUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ContactDetailFragment2 extends Fragment {

    /**
     * The stored selection; a null URI is shown as the empty view by setContact. Both values go
     * into the saved state and are read back in onCreate.
     */
    private Uri contactURI_;
    private String contactid_;
    private RoundedImageView mImageView;
    private TextView mContactName;
    private LinearLayout mContactLayout;
    private TextView mEmptyView;
    private ListView list;
    /**
     * Created once in onActivityCreated and reused when the view is rebuilt; clean sets it to
     * null, after which taps are ignored.
     */
    private ContactListAdapter contactListAdapter_;
    /**
     * Set by the activity before display; when true, a tapped number is handed back as the
     * activity result.
     */
    private boolean isDeviceMobility = false;
    
    public ContactDetailFragment2() {
    }

    public static ContactDetailFragment2 getInstance() {
        return contactDetailFragment_;
    }

    public void setIsDeviceMobility(boolean isMobility) {
    	isDeviceMobility = isMobility;
    }

    public boolean isDeviceMobilityCall() {
    	return isDeviceMobility;
    }
    /**
     * A fragment that the framework re-creates goes through the empty constructor; the URI and id
     * come back from the saved state in onCreate.
     */
    public ContactDetailFragment2(Uri lookupUri, String id) {
        super();
        contactid_ = id;
        contactURI_ = lookupUri;
    }

    /**
     * Stores the selection and then writes to the views, so it needs onActivityCreated to have
     * bound them. The photo falls back from display photo to thumbnail to the default picture,
     * each tried only if the previous one was null. In landscape the list is stretched to show
     * every number. A null URI hides the contact layout and shows the empty view, leaving the
     * number list unchanged.
     */
    public void setContact(final Uri contacturi, final String Contactid) {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug(">> :: " + contacturi);
        }
        contactid_ = Contactid;
        contactURI_ = contacturi;

        if (contacturi != null) {
            mEmptyView.setVisibility(View.GONE);
            mContactLayout.setVisibility(View.VISIBLE);


            Bitmap image = ContactsUtils.getDisplayPhoto(Contactid);
            if (image == null) {
                image = ContactsUtils.getThumbNailPhotoFromContactID(BizRTCContextProvider.getContext(), Contactid);
                if (image == null) {
                    image = ApplicationResource.getDefaultContactPicture();
                }
            }
            mImageView.setImageBitmap(image);
            String name = ContactsUtils.getContactNameById(BizRTCContextProvider.getContext(), Contactid);
            mContactName.setText(name);
            ArrayList<PhoneData> phonelist = ContactsUtils.getContactPhoneNumbers(Contactid);
            contactListAdapter_.updateList(phonelist);
            int orientation = getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ContactPhoneListingHeightHelper.getListViewSize(list);
            }

        } else {
            mContactLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("<<");
        }

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RTCLogger.getLogger().isLogEnableFor(10000))
        	RTCLogger.getLogger().debug("On Create");
        if (savedInstanceState != null) {
            contactURI_ = savedInstanceState.getParcelable("contactURI");
            contactid_ = savedInstanceState.getString("contactid");
        }
    }   
    
    @Override 
    public void onDestroy() {
        clean();
        super.onDestroy();
    }

    /**
     * Clears the static instance and the adapter; the click listener returns early once the
     * adapter is null.
     */
    private void clean() {
        if (RTCLogger.getLogger().isLogEnableFor(10000))
            RTCLogger.getLogger().debug("cleaning");
        contactDetailFragment_ = null;
        contactListAdapter_ = null;
    }


    /**
     * Null before the first onActivityCreated and after onDestroy.
     */
    private static ContactDetailFragment2 contactDetailFragment_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (RTCLogger.getLogger().isLogEnableFor(10000))
                    RTCLogger.getLogger().debug(">>");
        contactDetailFragment_ = this;
        setHasOptionsMenu(true);
        this.mImageView = (RoundedImageView) getView().findViewById(R.id.contact_image);
        this.mContactLayout = (LinearLayout) getView().findViewById(R.id.contactLayout);
        this.mEmptyView = (TextView) getView().findViewById(R.id.empty);
        this.mContactName = (TextView) getView().findViewById(R.id.contact_name);
        // Only for non-zero deviceType_ is the name made visible here; otherwise the layout's own
        // visibility stands.
        if (BizRTC.deviceType_ != 0) {
            mContactName.setVisibility(View.VISIBLE);
        }
        this.list = (ListView) getView().findViewById(R.id.numbersList);

        // The adapter starts with no data and is filled by setContact through updateList. It
        // outlives a view re-created from the back stack and is set on each new list.
        if (contactListAdapter_ == null) {
            contactListAdapter_ = new ContactListAdapter(this.getActivity(), null,
                    R.layout.contact_detail_contact_number_list_item_single_row);
        }
        list.setAdapter(contactListAdapter_);
        list.setOnItemClickListener(itemClickListener_);
        if (RTCLogger.getLogger().isLogEnableFor(10000))
            RTCLogger.getLogger().debug("<<");
    }

    /**
     * getNumberFromPosition gives an empty string when there is no data, so such taps do nothing.
     * In device mobility, the number is put in the "number" extra with RESULT_OK and the activity
     * finishes. Otherwise, during a transfer MainActivity gets a message with what 26 and the
     * number as obj. A TC device calls through the service's GUIController when a service is
     * present, and any other case opens the call preference screen with the shown name.
     */
    AdapterView.OnItemClickListener itemClickListener_ = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (contactListAdapter_ == null) {
                return;
            }
            String noStr = contactListAdapter_.getNumberFromPosition(position);
            if (noStr.length() > 0) {
                if (isDeviceMobilityCall()) {
                    Intent data = new Intent();
                    data.putExtra("number", noStr);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else if (GUIController.getIsTransfer()) {
                    Message message;
                    message = Message.obtain();
                    message.what = 26;
                    message.obj = noStr;
                    if (MainActivity.getInstance() != null)
                        MainActivity.getInstance().sendData(message);
                } else if (BizRTC.isDeviceTC == true) {
                    if (ServiceManager.getInstance().getService() != null)
                        ServiceManager.getInstance().getService().getGUIController().MakeCall(noStr);
                } else {
                   String name = mContactName.getText().toString();
                   GUIController.launchBizRTCCallPrerence(name, noStr);

                }
            }
        }
    };

    /**
     * Writes the keys onCreate reads back; the URI is stored as a Parcelable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("contactURI", contactURI_);
        outState.putString("contactid", contactid_);
    }

    public void refreshView() {

        if (RTCLogger.getLogger().isLogEnableFor(10000))
            RTCLogger.getLogger().debug(">>");
        setContact(contactURI_, contactid_);

        if (RTCLogger.getLogger().isLogEnableFor(10000))
            RTCLogger.getLogger().debug("<<");

    }

    /**
     * Redraws from the stored selection on every resume, so the photo, name and numbers are read
     * again each time; with no selection the empty view shows.
     */
    @Override
    public void onResume() {
        refreshView();
        super.onResume();
    }
    /**
     * Sets a ListView's height to the sum of its rows plus dividers, so all rows are laid out at
     * once. Each row is built through the adapter and measured with measure(0, 0), an unspecified
     * size. Example: three rows of 48 px and a 2 px divider give 144 + 2 × 2 = 148 px.
     */
    public static class ContactPhoneListingHeightHelper
    {
        public static void getListViewSize(ListView myListView) {
            ListAdapter myListAdapter = myListView.getAdapter();
            if (myListAdapter == null) {
                return;
            }
            // measure every row to get the total height
            int totalHeight = 0;
            for (int i = 0; i < myListAdapter.getCount(); i++) {
                View listItem = myListAdapter.getView(i, null, myListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
            myListView.setLayoutParams(params);
        }
    }

    /**
     * One row per PhoneData, showing number and type; a null list counts as zero rows. getItem and
     * getItemId both return the position, so callers read numbers through getNumberFromPosition.
     */
    public class ContactListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private int listResource_ = 0;
        private ArrayList<PhoneData> phoneData_;
        public ContactListAdapter(Activity activity, ArrayList<PhoneData> phoneData_, int listResource) {
            this.phoneData_ = phoneData_;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listResource_ = listResource;
        }

        @Override
        public int getCount() {
            if (this.phoneData_ != null) {
                return this.phoneData_.size();
            } else {
                return 0;
            }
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
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(listResource_, null);
            TextView text = (TextView) vi.findViewById(android.support.v4.R.id.title);
            TextView textType = (TextView) vi.findViewById(R.id.PhoneType);
            if (this.phoneData_ != null && this.phoneData_.size() > 0) {
                text.setText(this.phoneData_.get(position).getPhoneNumber());
                textType.setText(this.phoneData_.get(position).getPhoneType());
            }
            return vi;
        }

        /**
         * Keeps the given list itself, not a copy, and notifies the attached list to redraw.
         */
        public void updateList(ArrayList<PhoneData> list) {
            this.phoneData_ = list;
            super.notifyDataSetChanged();
        }

        public String getNumberFromPosition(int position) {
            if (this.phoneData_ != null && this.phoneData_.size() > 0)
                return this.phoneData_.get(position).getPhoneNumber();
            return "";
        }
    }

}
