/*
 * Shows a two-row settings list, VPN and MOBILE, in which each row names the network interface
 * stored for that role in the device settings. Tapping a row opens a single-choice dialog of
 * interfaces from NetworkListener.getAllNetworkInterfaces, called with false for VPN and true for
 * MOBILE. The chosen DisplayName is written back through DeviceInterface, and the list is then
 * redrawn. A header shows the active network type and IP taken from NativeInterface network
 * details, and it is refreshed whenever the adapter's load runs, at construction or from the
 * navigatexfer button. initialize reads the active network from the running service's
 * NetworkListener, so the header is blank-named "Unavialable" whenever no service or listener is
 * present.
 */
package com.alnevex.bizrtc.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.DataStorage.DeviceInterface;
import com.alnevex.bizrtc.gui.settings.DeviceSettings;
import com.alnevex.bizrtc.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class NetWorkSettingActivity extends Activity implements View.OnClickListener
{
    ListView list;
    ImageButton txferbtn;
    String      callID = "";
    private XferAdapter madapter = null;
    NetworkInfo nactive = null;
    String      activeIP = "";
    TextView    activeNetworkName_;
    TextView    activeNetworkAddress_;

    /**
     * These positions must match the order in which onCreate adds STRING_VPN and then
     * STIRNG_MOBILE to interfaces, because both the row click and getView switch on the raw list
     * position.
     */
    public final int POS_VPN = 0;
    public final int POS_MOBILE = 1;

    NetworkDetails ndetails_ = null;
    /**
     * Row titles for the list; its size is the adapter's row count, so it must be filled before
     * the adapter is attached.
     */
    ArrayList<String> interfaces;
    DeviceInterface dinterface;

    private final String STRING_VPN = "VPN";
    private final String STIRNG_MOBILE = "MOBILE";

    AdapterView.OnItemClickListener mListItemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showRadioButtonDialog(position);
        }
    };


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_settings_activity);

        interfaces = new ArrayList<String>();



          // Insertion order fixes the row positions: VPN at 0 and MOBILE at 1.
          interfaces.add(STRING_VPN);
          interfaces.add(STIRNG_MOBILE);

        list = (ListView) findViewById(R.id.listViewtransfer);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(mListItemclick);

        txferbtn = (ImageButton) findViewById(R.id.navigatexfer);
        txferbtn.setOnClickListener(this);

        // Both header views must be looked up before XferAdapter is built, because its constructor
        // calls load, which writes into them.
        activeNetworkName_ = (TextView) findViewById(R.id.activename);
        activeNetworkAddress_ = (TextView) findViewById(R.id.activeip);
        madapter = new XferAdapter();
        list.setAdapter(madapter);
        initialize(callID);
    }

    @Override
    public void onClick(View v)
    {
       if(v.getId() == R.id.navigatexfer)
       {
           // load re-reads the active network and updates the header, and the notify call rebuilds
           // the rows from the current settings.
           madapter.load();
           madapter.notifyDataSetChanged();
       }

    }


    private void showRadioButtonDialog(int pos){
        // Any position other than the two known rows opens no dialog.
        switch (pos)
        {
            case POS_VPN : showAllInterfaceDialog(); break;
            case POS_MOBILE : showCellularInterfaceDialog(); break;
            default: break;
        }
    }

    private void showAllInterfaceDialog()
    {
        final ArrayList<NetworkListener.NetInterFace> ninter = NetworkListener.getAllNetworkInterfaces(false);
        List<String> netwokName = new ArrayList<String>();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        dinterface = DeviceInterface.getObject();
        DeviceSettings settings = dinterface.getDeviceSettings();
        // Stays -1 when the stored VPN name matches no listed interface, so the dialog opens with
        // no item checked.
        int chosenIndex = -1;


        for(int i=0;i<ninter.size();i++)
        {
            // Each entry shows the name and IP on two lines, and its index matches ninter, so the
            // dialog's which value indexes ninter directly.
            netwokName.add(ninter.get(i).DisplayName+"\n"+ninter.get(i).IPAddress);
            builder.setTitle(STRING_VPN);

            if (ninter.get(i).DisplayName.equals(settings.getVPNInterface()))
            {
                chosenIndex = i;
            }

        }
        builder.setSingleChoiceItems(netwokName.toArray(new CharSequence[0]), chosenIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Device Interface is updated with Interface Name selected
                DeviceSettings dsettings = dinterface.getDeviceSettings();

                if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug(" which = " + which +"ni :: " + ninter.get(which).DisplayName );
                builder.setTitle(STRING_VPN);
                dsettings.setVPNInterface(ninter.get(which).DisplayName);
                // Only the VPN interface field changes, and the whole settings object is handed
                // back to be stored.
                dinterface.updateDeviceSettings(dsettings);
                dialog.dismiss();
                // Forces getView to run again, and getView reads the VPN row subtitle from the
                // settings just updated.
                madapter.notifyDataSetChanged();

            }
        });
        builder.create();
        builder.show();
    }

    private void showCellularInterfaceDialog()
    {
        // Same flow as the VPN dialog, but the listing is requested with true, and the selection
        // is matched against and saved to the cell-data interface field.
        final ArrayList<NetworkListener.NetInterFace> ninter = NetworkListener.getAllNetworkInterfaces(true);
        List<String> netwokName = new ArrayList<String>();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        dinterface = DeviceInterface.getObject();
        DeviceSettings settings = dinterface.getDeviceSettings();
        int chosenIndex = -1;

        for(int i=0;i<ninter.size();i++)
        {
            netwokName.add(ninter.get(i).DisplayName+"\n"+ninter.get(i).IPAddress);
            builder.setTitle(STIRNG_MOBILE);
            if (ninter.get(i).DisplayName.equals(settings.getCellDataInterface()))
            {
                chosenIndex = i;
            }

        }
        builder.setSingleChoiceItems(netwokName.toArray(new CharSequence[0]), chosenIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Device Interface is updated with Interface Name selected
                DeviceSettings dsettings = dinterface.getDeviceSettings();

                if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug(" which = " + which +"ni :: " + ninter.get(which).DisplayName );
                builder.setTitle(STIRNG_MOBILE);
                dsettings.setCellDataInterface(ninter.get(which).DisplayName);
                dinterface.updateDeviceSettings(dsettings);
                dialog.dismiss();
                madapter.notifyDataSetChanged();

            }
        });
        builder.create();
        builder.show();
    }


    /**
     * The callid argument is not read; the method only refreshes dinterface, nactive and activeIP,
     * and it leaves the last values in place when no service or listener is available.
     */
    private void initialize(String callid)
    {
        dinterface = DeviceInterface.getObject();

        if(ServiceManager.getInstance().getService() != null)
        {
            NetworkListener netListener = ServiceManager.getInstance().getService().getNetworkListner();
            if(netListener != null)
            {
                 nactive = netListener.getActiveNETworkInfo();
                 activeIP = netListener.getActiveConnectionIP();
            }
        }

    }




/**
 * Draws one row per entry in interfaces, taking its subtitle from the current DeviceSettings, so
 * calling notifyDataSetChanged after a settings change is enough to show the new value.
 */
public class XferAdapter extends BaseAdapter
    {
        public XferAdapter()
        {
            if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("Constructing..");
            load();

        }

        public void load()
        {
            // Refreshes nactive and dinterface first, so the null check below sees the current
            // active network and getView has a settings source.
            initialize("");
            ndetails_ = NativeInterface.getObject().getNetworkDetails();
            // When no network details come back, the header labels keep whatever text they already
            // had.
            if(ndetails_ != null)
            {
                // The details are shown only when the listener reported an active network;
                // otherwise the name is cleared and the address shows a placeholder.
                if(nactive != null) {
                    activeNetworkName_.setText(ndetails_.getNetworkTypeSTR());
                    activeNetworkAddress_.setText(ndetails_.getCurrentIP());
                }else
                    {
                    activeNetworkName_.setText("");
                    activeNetworkAddress_.setText("Unavialable");
                    }
            }
        }

        @Override
        public int getCount() {
            return interfaces.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int position, View currentView, ViewGroup parent)
        {
            if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("position.." + position);
            View v1;
            // A fresh row is inflated on every call from the application context, and the recycled
            // currentView is not reused.
            LayoutInflater minflater = LayoutInflater.from(BizRTCContextProvider.getContext());
            v1 = minflater.inflate(R.layout.network_listing_item_single_row_old, null);

               TextView xfername, xfernumber;
               ImageView contactpic;

                 xfername = (TextView)v1.findViewById(R.id.xfername);
                 xfernumber = (TextView)v1.findViewById(R.id.xfernumber);
                 contactpic = (ImageView) v1.findViewById(R.id.contactimg);


                xfername.setText(interfaces.get(position));

                // Settings are read on each draw, which is what lets a dialog selection appear
                // after notifyDataSetChanged.
                DeviceSettings settings = dinterface.getDeviceSettings();
             switch (position)
             {
                 case POS_VPN :
                     {
                         if(RTCLogger.getLogger().isLogEnableFor(20000))  RTCLogger.getLogger().info("position :: "+position +" ap vpn :: " + settings.getVPNInterface());

                         xfernumber.setText(settings.getVPNInterface());

                         contactpic.setImageResource(R.drawable.ic_vpn_key);
                         break;
                     }

                 case POS_MOBILE :
                     {
                         if(RTCLogger.getLogger().isLogEnableFor(20000))  RTCLogger.getLogger().info("position :: "+position +" ap mobile :: " + settings.getCellDataInterface());

                         xfernumber.setText(settings.getCellDataInterface());

                         contactpic.setImageResource(R.drawable.ic_mobile_data);
                         break;
                     }
                     default: break;
             }

            if(RTCLogger.getLogger().isLogEnableFor(20000))  RTCLogger.getLogger().info("position.."+position +"xfernumber = " + xfernumber.getText());
               return v1;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }


}
