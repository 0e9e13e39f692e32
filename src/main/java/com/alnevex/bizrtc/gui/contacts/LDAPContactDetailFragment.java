/*
 * Shows one entry of LDAPDirectory's stored search results, chosen by position, as a name plus a
 * tappable number list and an e-mail list. onActivityCreated binds the views and publishes the
 * fragment in the static instance_, so other code can reach it through getInstance and call
 * updateData with a new position; onDestroy withdraws it. updateData reads the entry from
 * LDAPDirectory, splits its comma-joined fields into the two adapters and switches between the
 * detail views and the empty view. A number tap is routed by a fixed precedence: return to the
 * calling activity, transfer message, direct call, then the call preference screen.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.gui.ldap.LDAPContact;
import com.alnevex.bizrtc.gui.ldap.LDAPDirectory;
import com.alnevex.bizrtc.service.ServiceManager;

import java.util.ArrayList;

/**
 * One directory entry of the last LDAP search: name, numbers and e-mails. Position -1 shows the
 * empty view. A number tap acts as in the other detail fragments.
 */
public class LDAPContactDetailFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Holds the fragment whose views were built most recently. It is null before any such fragment
     * exists and after that one is destroyed.
     */
    private static LDAPContactDetailFragment instance_ = null;
    /**
     * An index into LDAPDirectory's contacts; -1, or any index out of range, shows the empty view.
     */
    private int position_ = -1;
    private boolean isDeviceMobility_ = false;
    private TextView emptyView_, name_;
    private View mainLayout_, emailLayout_;
    private ListView numbersList_;
    private ArrayAdapter<String> numbers_, emails_;

    /**
     * The framework calls the no-argument constructor when it recreates the fragment, which leaves
     * position_ at -1.
     */
    public LDAPContactDetailFragment()
    {
    }

    /**
     * The position is kept only in position_ until onActivityCreated displays it.
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ldap_contact_detail_fragment_table, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        instance_ = this;
        View v = getView();
        emptyView_ = (TextView) v.findViewById(R.id.ldap_empty);
        name_ = (TextView) v.findViewById(R.id.ldap_contact_name);
        mainLayout_ = v.findViewById(R.id.mainlayout);
        emailLayout_ = v.findViewById(R.id.emaillayout);
        // Only the name, numbers and e-mails are filled, so the edit, clear and address parts of
        // the layout are hidden.
        v.findViewById(R.id.buttonEditContact).setVisibility(View.GONE);
        v.findViewById(R.id.clearbuttonLog).setVisibility(View.GONE);
        v.findViewById(R.id.addresslayout).setVisibility(View.GONE);
        // Both adapters start empty, and updateData refills them.
        numbers_ = new ItemAdapter(R.layout.ldap_contact_list_single_item, R.id.phoneNumber, R.id.phoneTitle);
        emails_ = new ItemAdapter(R.layout.ldap_contact_list_email_item, R.id.emailID, R.id.emailTitle);
        numbersList_ = (ListView) v.findViewById(R.id.ldapNumbersList);
        numbersList_.setAdapter(numbers_);
        numbersList_.setOnItemClickListener(this);
        ((ListView) v.findViewById(R.id.ldapEmailID)).setAdapter(emails_);
        // Shows the position given to the constructor or to an earlier updateData call.
        updateData(position_);
    }

    @Override
    public void onDestroy()
    {
        // The static is cleared only if it still points at this fragment, so a newer fragment's
        // registration is kept.
        if (instance_ == this) instance_ = null;
        super.onDestroy();
    }

    public void updateData(int position)
    {
        // The position is stored before the view check, so a call that arrives before the views
        // exist is applied later by onActivityCreated.
        position_ = position;
        if (RTCLogger.getLogger().isLogEnableFor(10000))
            RTCLogger.getLogger().debug("pos :: " + position);
        // emptyView_ is null until onActivityCreated has run.
        if (emptyView_ == null)
        {
            return;
        }
        LDAPContact contact = LDAPDirectory.getContact(position);
        // Both lists are emptied first, so a missing contact leaves nothing of the previous entry.
        numbers_.clear();
        emails_.clear();
        if (contact == null)
        {
            emptyView_.setVisibility(View.VISIBLE);
            mainLayout_.setVisibility(View.GONE);
            numbersList_.setVisibility(View.GONE);
            emailLayout_.setVisibility(View.GONE);
            return;
        }
        emptyView_.setVisibility(View.GONE);
        mainLayout_.setVisibility(View.VISIBLE);
        numbersList_.setVisibility(View.VISIBLE);
        name_.setText(contact.getName());
        // For "telephoneNumber:123,mobile:456" the rows are "123" and "456". A part without ':' is
        // kept whole, because indexOf returns -1 and substring then starts at 0.
        for (String number : contact.getPhoneNumber().split(","))
        {
            // "type:number"
            String value = number.substring(number.indexOf(':') + 1).trim();
            if (value.length() > 0) numbers_.add(value);
        }
        for (String mail : contact.getEmailID().split(","))
        {
            if (mail.trim().length() > 0) emails_.add(mail.trim());
        }
        // The e-mail block appears only when a non-blank address remains after trimming.
        emailLayout_.setVisibility(emails_.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        // pos is the tapped row of numbers_, so this is the number shown in that row.
        String number = numbers_.getItem(pos);
        // A device-mobility pick ends the activity with the number in the "number" extra.
        // Otherwise the checks run in order: GUIController.getIsTransfer, then BizRTC.isDeviceTC,
        // then the call preference screen.
        if (isDeviceMobility_)
        {
            Intent result = new Intent();
            result.putExtra("number", number);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
        else if (GUIController.getIsTransfer())
        {
            // The message with what 26 and the number as obj is dropped when no MainActivity
            // instance exists.
            Message msg = Message.obtain();
            msg.what = 26;
            msg.obj = number;
            if (MainActivity.getInstance() != null)
            {
                MainActivity.getInstance().sendData(msg);
            }
        }
        else if (BizRTC.isDeviceTC)
        {
            // The tap does nothing while the service manager holds no service.
            if (ServiceManager.getInstance().getService() != null)
            {
                ServiceManager.getInstance().getService().getGUIController().MakeCall(number);
            }
        }
        else
        {
            // The name shown on screen is passed together with the tapped number.
            GUIController.launchBizRTCCallPrerence(name_.getText().toString(), number);
        }
    }

    /**
     * Rows of one text; the row's title view is not used.
     */
    private class ItemAdapter extends ArrayAdapter<String>
    {
        /**
         * ArrayAdapter fills only the text view, so getView hides the title view on every row,
         * including recycled ones.
         */
        private final int titleId_;

        ItemAdapter(int layout, int textId, int titleId)
        {
            // getActivity is read in onActivityCreated, when the fragment is attached.
            super(getActivity(), layout, textId, new ArrayList<String>());
            titleId_ = titleId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = super.getView(position, convertView, parent);
            row.findViewById(titleId_).setVisibility(View.GONE);
            return row;
        }
    }
}
