/*
 * Tracks the device's network addresses for the native RTC layer: a background thread polls every
 * few seconds, reads the Wi-Fi address and looks for the first IPv4 interface matching the VPN and
 * cellular rules, and passes each result to setIPAddress, which calls
 * NativeInterface.updateNetworkState only when an address differs from the one stored for that
 * network type. A Wi-Fi broadcast receiver feeds Wi-Fi enable and disable events through the same
 * setIPAddress path, and shows roaming and signal toasts when GUIController.isL2RoamLog() is set.
 * Detected cellular and VPN interface names are written back into the device settings.
 * initializeNetworkListener must run before deinitializeNetworkListener, which stops the thread
 * and unregisters the receiver. Static helpers hold a shared Wi-Fi lock and a partial wake lock
 * and list the device's IPv4 interfaces.
 */
package com.alnevex.bizrtc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.DataStorage.DeviceInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.settings.DeviceSettings;
import com.alnevex.bizrtc.utility.CommonUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetworkListener
{
    /**
     * The counter it limits, printLogConter_, runs 0, 1, ... 12 and then wraps back to 0, and the
     * periodic logs are written only on the pass where it equals this value.
     */
    private static final int PRINT_LOG_CNT_LIMIT = 12;//periodic debug logs are printed once every 12 observer cycles
    private final int NETWORK_OBSERVER_INTERVAL = 5000;//observer executes every 5 seconds
    /**
     * When this is false, no address passes the checks in getSpecifiedInterface or
     * getAllNetworkInterfaces, so no VPN or cellular interface is ever found and the interface
     * list holds only its "Default" entry.
     */
    private static boolean compatibleAPI = (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO);
    /**
     * Static cache of the last isSimCardReady result, overwritten on every call.
     */
    private static boolean isSimAvailable_ = false;
    public static String networkOPeratorName_ = "";
    /**
     * Static flag meaning the active network is of type "MOBILE" and CONNECTED. The observer
     * thread refreshes it on every pass, and getSpecifiedInterface looks for a cellular interface
     * only while it is true.
     */
    private static boolean isDataEnable_ = false;
    private Context context;
    private ConnectivityManager cm;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private String wifiIPAddress_;
    private String cellDataIPAddress_;
    private String lteIPAddress_;
    private String ethernetIPAddress_;
    private String vpnIPAddress_;
    private String vpnOverCellDataIPAddress_;
    /**
     * Both interface names are persisted by modifyDeviceSettings. "Default" means no matching
     * interface is currently known.
     */
    private String cellInterfaceName_;
    private String vpnInterfaceName_;
    private NetworkObserver networkObserver_;
    private boolean isNetworkObserverRunning_;
    /**
     * Last NetworkInfo fetched by getNetworkState or getNetworkType; each of those calls
     * overwrites it.
     */
    private NetworkInfo info;
    /**
     * Set as a side effect of getSpecifiedInterface; modifyDeviceSettings reuses dinterface when
     * it is already set.
     */
    Account activeAccount;
    DeviceInterface dinterface;
    DeviceSettings devicesettings;

    /**
     * Shared across instances; created lazily by acquireWifiLock and set back to null by
     * releaseWifiLock.
     */
    static WifiManager.WifiLock wifiLock = null;

    /**
     * The names below are used by isMatchesDefaults. CISCO_ICS_VPN_ADAPTER is tested as a prefix
     * and the other VPN names as exact matches, while WIFI_ADAPTER and USB_ADAPTER are prefixes
     * compared against the lowercased name.
     */
    private static final String WIFI_ADAPTER = "wlan";
    private static final String CISCO_VPN_ADAPTER = "cscotun0";
    private static final String CISCO_ICS_VPN_ADAPTER = "tun";
    private static final String GENERIC_VPN_ADAPTER = "tun";
    private static final String NATIVE_VPN_ADAPTER = "ppp0";
    private static final String USB_ADAPTER = "usb";
    private static final String NETWORK_TYPE_MOBILE = "MOBILE";
    /**
     * Partial wake lock shared by all instances. acquirePowerLock replaces it and releasePowerLock
     * clears it, so at most one lock created here is held at a time.
     */
    static PowerManager.WakeLock wl = null;

    /**
     * Codes passed as the connection type to NativeInterface.updateNetworkState. setIPAddress also
     * uses them to pick which stored address to update.
     */
    interface NetworkType
    {
        int WIFI = 1;
        int CELLDATA = 2;
        int VPNOverWiFi = 3;
        int VPNOverCellData = 4;
        int CELL = 5;
        int NETWORKUNAVAILABLE = 0;
    }

    /**
     * setIPAddress sends NET_CONNECTED or NET_DISCONNECTED, chosen from the address and not from
     * its connState argument.
     */
    interface NetworkState
    {
        int NET_CONNECTED = 1;
        int NET_DISCONNECTED= 0;
        int NET_UNAVAILABLE = 2;
    }

    /**
     * Plain holder for one IPv4 address of one network interface. The constructor fills every
     * field with an empty or false value, so a caller reading an unfilled entry, such as the
     * "Default" entry in getAllNetworkInterfaces, never sees null.
     */
    public static class NetInterFace
    {
        public String DisplayName;
        public String IPAddress;
        public String Name;
        public boolean isUp;
        public boolean isLoopBack;
        public boolean isVirtual;
        NetInterFace()
        {
            DisplayName = "";
            IPAddress = "";
            Name = "";
            isUp = false;
            isLoopBack = false;
            isVirtual = false;
        }
    }

    /**
     * Polling loop that runs until isNetworkObserverRunning_ is cleared. Each pass refreshes
     * isDataEnable_ before calling scanAndUpdateNetworkInfo, because the cellular interface search
     * there depends on that flag.
     */
    private class NetworkObserver extends Thread
    {
        @Override
        public void run()
        {
            if(RTCLogger.getLogger().isLogEnableFor(10000))
            {
                RTCLogger.getLogger().debug("Network Observer Started");
            }

            while(isNetworkObserverRunning_ == true)
            {
                if(RTCLogger.getLogger().isLogEnableFor(10000))
                {
                    // The counter advances only while debug logging is enabled. Because
                    // getSpecifiedInterface reads the same field, both places log on the same
                    // pass.
                    printLogConter_ = (printLogConter_ >= PRINT_LOG_CNT_LIMIT) ? 0 : printLogConter_+1;
                }
                try
                {
                    String nType = getNetworkType();
                    NetworkInfo.DetailedState dstate = getNetworkState();
                    if(RTCLogger.getLogger().isLogEnableFor(10000))
                    {
                        if(printLogConter_ >= PRINT_LOG_CNT_LIMIT)
                        {
                            RTCLogger.getLogger().debug("NetworkType :: " + nType);
                            RTCLogger.getLogger().debug("Networkstate :: " + dstate);
                        }
                    }

                    // The literal "MOBILE" is the same value as NETWORK_TYPE_MOBILE. The type name
                    // is compared case-insensitively, and no active network yields "" and
                    // DISCONNECTED, which clears the flag.
                    if ((nType.equalsIgnoreCase("MOBILE")) && (dstate == NetworkInfo.DetailedState.CONNECTED))
                    {
                        isDataEnable_ = true;
                    }
                    else
                    {
                        isDataEnable_ = false;
                    }

                    scanAndUpdateNetworkInfo();

                    // The flag is checked again so a stop requested during the scan does not wait
                    // out a full interval.
                    if(isNetworkObserverRunning_ == true)
                    {
                        try
                        {
                            // deinitializeNetworkListener interrupts this sleep. The
                            // InterruptedException is caught and logged just below, and the loop
                            // condition then sees the cleared flag and exits.
                            Thread.sleep(NETWORK_OBSERVER_INTERVAL);
                        }
                        catch(Exception e)
                        {
                            if(RTCLogger.getLogger().isLogEnableFor(40000))
                            {
                                RTCLogger.getLogger().error("Exception :: " + e.toString());
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    if(RTCLogger.getLogger().isLogEnableFor(40000))
                    {
                        RTCLogger.getLogger().error("Network Observer e :: " + e.toString());
                    }
                }
            }
            if(RTCLogger.getLogger().isLogEnableFor(10000))
            {
                RTCLogger.getLogger().debug("Network Observer Stopped");
            }
        }
    }

    /**
     * Only resets fields and fetches the system services from the shared application context. No
     * listener or thread starts until initializeNetworkListener is called.
     */
    public NetworkListener()
    {
        context = null;
        cm = null;
        wifiManager = null;
        telephonyManager = null;
        wifiIPAddress_ = "0.0.0.0";
        cellDataIPAddress_ = "0.0.0.0";
        lteIPAddress_ = "0.0.0.0";
        ethernetIPAddress_ = "0.0.0.0";
        vpnIPAddress_ = "0.0.0.0";
        vpnOverCellDataIPAddress_ = "0.0.0.0";
        cellInterfaceName_ = "";
        vpnInterfaceName_ = "";
        activeAccount = null;
        dinterface = null;
        devicesettings = null;
        networkObserver_ = null;
        isNetworkObserverRunning_ = false;
        info = null;

        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("==");
        }
        context = BizRTCContextProvider.getContext();
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Creates the lock on first use and acquires it only if it is not already held, so repeated
     * calls do not stack acquisitions. The lock persists until releaseWifiLock.
     */
    public static void acquireWifiLock()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("acquireWifiLock");
        }

        Context context = BizRTCContextProvider.getContext();

        WifiManager wifiManager_ = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if(wifiLock == null && wifiManager_ != null)
        {
            wifiLock = wifiManager_.createWifiLock("com.alnevex.bizrtc.NetworkManager");
        }

        if(wifiLock != null && (!wifiLock.isHeld()))
        {
            wifiLock.acquire();

            if(RTCLogger.getLogger().isLogEnableFor(10000))
            {
                RTCLogger.getLogger().debug("acquired Wifi Lock");
            }
        }
    }

    public static void releaseWifiLock()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("releaseWifiLock");
        }

        if(wifiLock != null && wifiLock.isHeld())
        {
            wifiLock.release();

            if(RTCLogger.getLogger().isLogEnableFor(10000))
            {
                RTCLogger.getLogger().debug("released Wifi Lock");
            }
        }

        // The reference is dropped even when the lock was not held, so the next acquireWifiLock
        // creates a new lock.
        wifiLock = null;
    }

    /**
     * Releases any previous lock first and then creates and acquires a new partial wake lock, so
     * calling this twice leaves a single held lock rather than two.
     */
    public static void acquirePowerLock()
    {
        Context context = BizRTCContextProvider.getContext();

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        releasePowerLock();

        if(pm != null)
        {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bizrtc.powerwakelock");
        }

        if(wl != null && wl.isHeld() == false)
        {
            if(RTCLogger.getLogger().isLogEnableFor(20000))
            {
                RTCLogger.getLogger().info("Acquire Power Wakeup lock");
            }

            wl.acquire();
        }
    }

    /**
     * Safe to call when no lock exists. After release the reference is cleared, so a second call
     * does nothing.
     */
    public static void releasePowerLock()
    {
        if(wl != null)
        {
            wl.release();
            wl = null;
        }
    }

    /**
     * Order matters here. The Wi-Fi address is reported first, then the receiver is registered,
     * then the observer starts, and the telephony queries run last on the calling thread while the
     * observer is already polling.
     */
    public void initializeNetworkListener()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug(">>");
        }

        initializeIPAddress();
        registerWiFiListener();
        isNetworkObserverRunning_ = true;
        networkObserver_ = new NetworkObserver();
        networkObserver_.start();

        try
        {
            int phoneType = telephonyManager.getPhoneType();
            if ((phoneType == TelephonyManager.PHONE_TYPE_GSM) && isSimCardReady())
            {
                networkOPeratorName_ = telephonyManager.getSimOperatorName();
                NativeInterface.getObject().updateNetworkState(NetworkType.CELL, NetworkState.NET_CONNECTED, "0.0.0.0");
            }
            else
            {
                networkOPeratorName_ = telephonyManager.getNetworkOperatorName();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // This call sits outside the try block, so an exception from getSimCountryIso, or a null
        // result reaching trim(), propagates out of this method. An empty or blank code is not
        // passed on.
        String countryISO = telephonyManager.getSimCountryIso();

        if(countryISO.trim().length() > 0)
        {
            GUIController.setCountryISOCode(countryISO);
        }

        // This can only set the flag to true. Clearing it is left to the observer's next pass.
        if ((getNetworkType().equalsIgnoreCase(NETWORK_TYPE_MOBILE)) && (getNetworkState() == NetworkInfo.DetailedState.CONNECTED))
        {
            isDataEnable_ = true;
        }
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("<< :: " + isDataEnable_);
        }
    }

    /**
     * Expects initializeNetworkListener to have run, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    public void deinitializeNetworkListener()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("==");
        }
        // The flag is cleared before the interrupt so the observer's loop condition fails once its
        // sleep is broken. join waits at most 500 ms, and the reference is dropped even if the
        // thread is still finishing.
        isNetworkObserverRunning_ = false;
        releaseWifiLock();
        if(null != networkObserver_ && networkObserver_.isAlive())
        {
            try
            {
                networkObserver_.interrupt();
                networkObserver_.join(500);
            }
            catch(Exception e)
            {
                if(RTCLogger.getLogger().isLogEnableFor(40000))
                {
                    RTCLogger.getLogger().error("Exception :: " + e.toString());
                }
            }
            networkObserver_ = null;
        }
        unregisterWiFiListener();
        // Both interface names are reset to "Default" and persisted, so the settings stop pointing
        // at interfaces this listener detected.
        cellInterfaceName_ = "Default";
        vpnInterfaceName_ = "Default";
        modifyDeviceSettings();
    }

    /**
     * Handles four Wi-Fi broadcasts. Only WIFI_STATE_CHANGED_ACTION changes state, through
     * setIPAddress; the other actions log or show toasts.
     */
    private BroadcastReceiver wifiConnectionListener_ = new BroadcastReceiver()
    {
        // One Toast is created with the receiver and reused for every RSSI message, so a new
        // reading replaces the text on screen instead of queuing another toast.
        Toast mToast = Toast.makeText(BizRTCContextProvider.getContext(),"", Toast.LENGTH_LONG);

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(RTCLogger.getLogger().isLogEnableFor(10000))
            {
                RTCLogger.getLogger().debug("onReceive Action :: " + intent.getAction());
            }

            String action = intent.getAction();

            if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                {
                    RTCLogger.getLogger().info("NETWORK_STATE_CHANGED_ACTION");
                }

                int wifiState = wifiManager.getWifiState();

                if(RTCLogger.getLogger().isLogEnableFor(20000))
                {
                    RTCLogger.getLogger().info("wifiState :: " + wifiState);
                }
            }
            else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                {
                    RTCLogger.getLogger().info("WifiManager.WIFI_STATE_CHANGED_ACTION :: " + WifiManager.WIFI_STATE_CHANGED_ACTION);
                }
                int wifiNewState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

                int wifiPreviousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if(info != null)
                {
                    if(RTCLogger.getLogger().isLogEnableFor(20000))
                    {
                        RTCLogger.getLogger().info("wifi info  ::" + info.getBSSID() + "ip :: " + info.getIpAddress());
                    }
                }

                if(RTCLogger.getLogger().isLogEnableFor(20000))
                {
                    RTCLogger.getLogger().info("WifiPreviousState :: " + wifiPreviousState+ ", wifiNewState :: " + wifiNewState);
                }
                String localIP = intToIp(wifiManager.getConnectionInfo().getIpAddress());

                // The enabling, disabling and unknown states fall through with no update; the poll
                // in scanAndUpdateNetworkInfo picks up any address change later.
                switch(wifiNewState)
                {
                    case WifiManager.WIFI_STATE_DISABLED:
                        setIPAddress(localIP, getWiFiIPAddress(), NetworkType.WIFI, NetworkState.NET_DISCONNECTED);
                        break;

                    case WifiManager.WIFI_STATE_ENABLED:
                        setIPAddress(localIP, getWiFiIPAddress(), NetworkType.WIFI, NetworkState.NET_CONNECTED);
                        break;
                }
            }
            else if(action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
            {
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                {
                    RTCLogger.getLogger().info("SUPPLICANT_CONNECTION_CHANGE_ACTION");
                }
                boolean isSupplicantConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);

                if(RTCLogger.getLogger().isLogEnableFor(20000))
                {
                    RTCLogger.getLogger().info("isSupplicantConnected :: " + isSupplicantConnected);
                }

                if(!isSupplicantConnected)
                {
                    if(RTCLogger.getLogger().isLogEnableFor(20000))
                    {
                        RTCLogger.getLogger().info("Supplicant not Connected");
                    }
                }

                // The roaming toast is shown for every supplicant change, connected or not,
                // whenever roam logging is on.
                if (GUIController.isL2RoamLog())
                {
                    CommonUtils.displayToast("ROAMING...");
                }
            }
            else if(action.equals(WifiManager.RSSI_CHANGED_ACTION))
            {
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                {
                    RTCLogger.getLogger().info("RSSI_CHANGED_ACTION :: " + WifiManager.RSSI_CHANGED_ACTION+ ", RSSI :: " + wifiManager.getConnectionInfo().getRssi());
                }

                if(GUIController.isL2RoamLog())
                {
                    String msg = "RSSI value :: " + wifiManager.getConnectionInfo().getRssi() + "\nBSSID MAC :: "+ getBssIDMacId();
                    mToast.setDuration(Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.setText(msg);
                    mToast.show();
                }
            }
        }
    };

    private void registerWiFiListener()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("registerWiFiListener");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(wifiConnectionListener_, filter);
    }

    private void unregisterWiFiListener()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("unregisterWiFiListener");
        }
        context.unregisterReceiver(wifiConnectionListener_);
    }

    /**
     * Returns "Not Found" only when there is no WifiInfo at all; otherwise it returns whatever
     * getBSSID gives.
     */
    public String getBssIDMacId()
    {
        String bssIDMacID = "Not Found";
        WifiInfo wifinfo = wifiManager.getConnectionInfo();

        if(wifinfo != null)
        {
            bssIDMacID = wifinfo.getBSSID();
        }
        return bssIDMacID;
    }

    public void setWiFiIPAddress(String IPAddress)
    {
        wifiIPAddress_ = IPAddress.toString();
    }

    public String getWiFiIPAddress()
    {
        return wifiIPAddress_;
    }

    public void setCellDataIPAddress(String IPAddress)
    {
        cellDataIPAddress_ = IPAddress.toString();
    }

    public String getCellDataIPAddress()
    {
        return cellDataIPAddress_;
    }

    public void setLteIPAddress(String IPAddress)
    {
        lteIPAddress_ = IPAddress.toString();
    }

    public String getLteIPAddress()
    {
        return lteIPAddress_;
    }

    public void setEthernetIPAddress(String IPAddress)
    {
        ethernetIPAddress_ = IPAddress.toString();
    }

    public String getEthernetIPAddress()
    {
        return ethernetIPAddress_;
    }

    public void setVPNIPAddress(String IPAddress)
    {
        vpnIPAddress_ = IPAddress.toString();
    }

    public String getVPNIPAddress()
    {
        return vpnIPAddress_;
    }

    public void setVPNOverCellDataIPAddress(String IPAddress)
    {
        vpnOverCellDataIPAddress_ = IPAddress.toString();
    }

    public String getVPNOverCellDataIPAddress()
    {
        return vpnOverCellDataIPAddress_;
    }

    public void initializeIPAddress()
    {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String localIP = intToIp(ipAddress);
        if(RTCLogger.getLogger().isLogEnableFor(20000))
        {
            RTCLogger.getLogger().info("WiFi IPAddress :: " + localIP);
        }
        setIPAddress(localIP, getWiFiIPAddress(), NetworkType.WIFI, NetworkState.NET_CONNECTED);
    }

    /**
     * Does nothing when the new address equals the stored one, which keeps the five-second poll
     * from resending unchanged addresses. On a change it stores the address under connType and,
     * for CELLDATA and both VPN types, persists the interface names before notifying native code.
     */
    public void setIPAddress(String newIPAddress, String oldIPAddress, int connType, int connState)
    {
        // oldIPAddress must not be null. Callers pass the current getter value, which always holds
        // a string.
        if(!oldIPAddress.equals(newIPAddress))
        {
            if(RTCLogger.getLogger().isLogEnableFor(10000))
            {
                RTCLogger.getLogger().debug("setIPAddress New :: "+ newIPAddress + ", Old  :: " + oldIPAddress + ", Network Type :: " + connType);
            }

            // The address is stored before native code is notified, so a callback that reads the
            // getters sees the new value.
            switch(connType)
            {
                case NetworkType.WIFI:
                    setWiFiIPAddress(newIPAddress);
                    break;

                case NetworkType.CELLDATA:
                    setCellDataIPAddress(newIPAddress);
                    modifyDeviceSettings();
                    break;

                case NetworkType.VPNOverWiFi:
                    setVPNIPAddress(newIPAddress);
                    modifyDeviceSettings();
                    break;

                case NetworkType.VPNOverCellData:
                    setVPNOverCellDataIPAddress(newIPAddress);
                    modifyDeviceSettings();
                    break;

                case NetworkType.CELL:
                    setLteIPAddress(newIPAddress);
                    break;

                // An unknown connType stores nothing, but native code is still notified below,
                // because the notification is outside the switch.
                default:
                    if(RTCLogger.getLogger().isLogEnableFor(40000))
                    {
                        RTCLogger.getLogger().error("not match with network type");
                    }
                    break;
            }

            // The connection state reported to native code is derived from the address itself
            boolean usable = true;
            if("0.0.0.0".equals(newIPAddress))
            {
                usable = false;
            }

            if(RTCLogger.getLogger().isLogEnableFor(20000))
            {
                RTCLogger.getLogger().info("Send to initializeIPAddress");
            }
            NativeInterface.getObject().updateNetworkState(connType, (usable ? NetworkState.NET_CONNECTED : NetworkState.NET_DISCONNECTED), newIPAddress);
        }
    }

    /**
     * Shared between the observer loop, which advances it, and getSpecifiedInterface, which reads
     * it to decide when to log.
     */
    private int printLogConter_ = 0;

    void scanAndUpdateNetworkInfo()
    {
        String localIP = intToIp(wifiManager.getConnectionInfo().getIpAddress());
        setIPAddress(localIP, getWiFiIPAddress(), NetworkType.WIFI, NetworkState.NET_CONNECTED);

        // VPN
        NetInterFace vpn_net_if = null;

        vpn_net_if = getSpecifiedInterface(NetworkType.VPNOverWiFi);
        if(vpn_net_if != null && this.wifiManager.isWifiEnabled())
        {
            vpnInterfaceName_ = vpn_net_if.Name;
            setIPAddress(vpn_net_if.IPAddress, getVPNIPAddress(), NetworkType.VPNOverWiFi, NetworkState.NET_CONNECTED);
        }
        else
        {
            vpnInterfaceName_ = "Default";
            setIPAddress("0.0.0.0", getVPNIPAddress(), NetworkType.VPNOverWiFi, NetworkState.NET_DISCONNECTED);
        }

        //Cell Data
        vpn_net_if = getSpecifiedInterface(NetworkType.CELLDATA);

        if(vpn_net_if != null)
        {
            cellInterfaceName_ = vpn_net_if.Name;
            setIPAddress(vpn_net_if.IPAddress, getCellDataIPAddress(), NetworkType.CELLDATA, NetworkState.NET_CONNECTED);
        }
        else
        {
            cellInterfaceName_ = "Default";
            setIPAddress("0.0.0.0", getCellDataIPAddress(), NetworkType.CELLDATA, NetworkState.NET_DISCONNECTED);
        }

        //VPN Over Cell data
        vpn_net_if = getSpecifiedInterface(NetworkType.VPNOverCellData);

        if(vpn_net_if != null)
        {
            vpnInterfaceName_ = vpn_net_if.Name;
            setIPAddress(vpn_net_if.IPAddress, getVPNOverCellDataIPAddress(), NetworkType.VPNOverCellData, NetworkState.NET_CONNECTED);
        }
        else
        {
            vpnInterfaceName_ = "Default";
            setIPAddress("0.0.0.0", getVPNOverCellDataIPAddress(), NetworkType.VPNOverCellData, NetworkState.NET_DISCONNECTED);
        }
    }


    /**
     * Only CELLDATA and VPNOverWiFi have rules; any other type returns false. For example, "tun0"
     * and "ppp0" match VPNOverWiFi, "rmnet0" matches CELLDATA, and "wlan0", "WLAN1" or "usb0"
     * match neither.
     */
    boolean isMatchesDefaults(int connType, String name)
    {
        boolean matched = false;

        switch(connType)
        {
            case NetworkType.CELLDATA:
                // Cellular means anything that is not a known VPN name and does not start with the
                // Wi-Fi or USB prefix, so names such as "eth0" also count as cellular. The "tun"
                // prefix test already covers an exact "tun".
                matched = ((!name.equals(CISCO_VPN_ADAPTER)
                            && (!name.startsWith(CISCO_ICS_VPN_ADAPTER))
                            && (!name.equals(NATIVE_VPN_ADAPTER))
                            && (!name.equals(GENERIC_VPN_ADAPTER))
                            && !(name.toLowerCase()).startsWith(WIFI_ADAPTER)
                            && !(name.toLowerCase()).startsWith(USB_ADAPTER)));
                break;

            case NetworkType.VPNOverWiFi:
                matched = (((name.equals(CISCO_VPN_ADAPTER))
                       || (name.startsWith(CISCO_ICS_VPN_ADAPTER))
                       || (name.equals(NATIVE_VPN_ADAPTER))
                       || (name.equals(GENERIC_VPN_ADAPTER))));
                break;
        }

        return matched;
    }

    /**
     * Returns the first interface with a non-loopback IPv4 address that fits the requested type,
     * or null. It also returns null when there is no active account, when nothing matches, or when
     * enumeration throws before a match. As a side effect it overwrites activeAccount, dinterface
     * and devicesettings.
     */
    private NetInterFace getSpecifiedInterface(int type)
    {
        NetInterFace currNetInterface = null;

        activeAccount = null;
        devicesettings = null;
        dinterface = null;

        activeAccount = AccountInterface.getObject().getActiveAccount();

        if(activeAccount != null)
        {
            boolean found = false;
            try
            {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while(interfaces.hasMoreElements())
                {
                    NetworkInterface network = interfaces.nextElement();
                    Enumeration<InetAddress> addresses = network.getInetAddresses();

                    while(addresses.hasMoreElements())
                    {
                        InetAddress address = addresses.nextElement();
                        if(compatibleAPI && !address.isLoopbackAddress())
                        {
                            if(address instanceof Inet4Address)
                            {
                                dinterface = DeviceInterface.getObject();
                                devicesettings = dinterface.getDeviceSettings();

                                switch(type)
                                {
                                    case NetworkType.VPNOverWiFi:
                                    case NetworkType.VPNOverCellData:
                                        // Both VPN types accept either a default VPN name or the
                                        // interface name saved in device settings. That saved name
                                        // is the one modifyDeviceSettings writes from
                                        // vpnInterfaceName_, so a detected interface keeps
                                        // matching on later passes.
                                        String vpnInterface = devicesettings.getVPNInterface();
                                        if( (isMatchesDefaults(NetworkType.VPNOverWiFi, network.getName())) || (network.getName().equals(vpnInterface)) )
                                        {
                                            found = true;
                                        }
                                        break;

                                    case NetworkType.CELLDATA:
                                        if (isDataEnable_)
                                        {
                                            if((isMatchesDefaults(NetworkType.CELLDATA, network.getName())))
                                            {
                                                found = true;
                                            }
                                        }
                                        break;
                                }
                            }
                        }

                        // found is set only for the current address, so the returned address is
                        // always the IPv4 address that matched. The outer check then stops the
                        // scan of the remaining interfaces.
                        if(found == true)
                        {
                            currNetInterface = new NetInterFace();

                            currNetInterface.DisplayName = network.getDisplayName();
                            currNetInterface.IPAddress = address.getHostAddress().toString();
                            currNetInterface.Name = network.getName();
                            currNetInterface.isUp = network.isUp();
                            currNetInterface.isLoopBack = network.isLoopback();
                            currNetInterface.isVirtual = network.isVirtual();
                            break;
                        }
                    }
                    if(found == true)
                    {
                        break;
                    }
                }
            }
            catch(Exception e)
            {
                if(RTCLogger.getLogger().isLogEnableFor(40000))
                {
                    RTCLogger.getLogger().error("getAllNetworkInterfaces e :: " + e.toString());
                }
            }

            if((found == true) && (RTCLogger.getLogger().isLogEnableFor(10000)))
            {
                if(printLogConter_ >= PRINT_LOG_CNT_LIMIT)
                {
                    RTCLogger.getLogger().debug("<-- "+ "networkType :: " + type);
                }
            }
        }
        return currNetInterface;
    }

    public String getNameserver()
    {
        String IPAddress = intToIp(wifiManager.getDhcpInfo().dns1);
        if(RTCLogger.getLogger().isLogEnableFor(20000))
        {
            RTCLogger.getLogger().info("IP address:: " + IPAddress);
        }
        return IPAddress;
    }

    public static String intToIp(int i)
    {
       return (i & 0xFF) +
        "." + ((i >> 8 ) & 255) +
        "." + ((i >> 16) & 255) +
        "." + (i >> 24 & 255);
    }

    /**
     * Falls back to a localized resource string when no operator name has been recorded, for
     * example before initializeNetworkListener has run or when telephony returned an empty name.
     */
    public String getNetworkOperatorName()
    {
        if(networkOPeratorName_ == null || networkOPeratorName_.length() <= 0)
        {
            return BizRTCContextProvider.getContext().getString(R.string.STRING_CELLULAR);
        }
        return networkOPeratorName_;
    }

    public boolean isSimCardReady()
    {
        // When BizRTC.DEVICE_API_LEVEL is exactly LOLLIPOP, the SIM is treated as ready without
        // querying its state; every other level relies on SIM_STATE_READY.
        if(BizRTC.DEVICE_API_LEVEL == Build.VERSION_CODES.LOLLIPOP)
        {
            isSimAvailable_ = true;
        }
        else if((TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()))
        {
            isSimAvailable_ = true;
        }
        else
        {
            isSimAvailable_ = false;
        }

        if(RTCLogger.getLogger().isLogEnableFor(20000))
        {
            RTCLogger.getLogger().info("IS SIM AVAILABLE :: " + isSimAvailable_);
        }
        return isSimAvailable_;
    }

    /**
     * Returns true only for a GSM phone whose SIM isSimCardReady accepts. Any exception during
     * those checks returns false.
     */
    public boolean isCellNetworkAvailable()
    {
        boolean isCellAvail = false;
        int phoneType = 0;

        if(RTCLogger.getLogger().isLogEnableFor(20000))
        {
            RTCLogger.getLogger().info("isCellNetworkAvailable");
        }
        try
        {
             phoneType = telephonyManager.getPhoneType();
             if (TelephonyManager.PHONE_TYPE_GSM != phoneType)
             {
                 return isCellAvail;
             }

             if(isSimCardReady() != true)
             {
                 return isCellAvail;
             }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return isCellAvail;
        }

        // Once the SIM is known to be ready, a failure while logging does not change the result
        isCellAvail = true;
        try
        {
             if(RTCLogger.getLogger().isLogEnableFor(20000))
             {
                 RTCLogger.getLogger().info("isCellNetworkAvailable Sim op name :: " + telephonyManager.getSimOperatorName());
             }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return isCellAvail;
    }

    /**
     * May return null when there is no active network; getNetworkState and getNetworkType both
     * handle that case.
     */
    public NetworkInfo getActiveNETworkInfo()
    {
        return cm.getActiveNetworkInfo();
    }

    /**
     * The list always starts with a "Default" entry whose other fields are empty, so it is never
     * empty, even when enumeration fails. Each non-loopback IPv4 address becomes its own entry, so
     * an interface with two such addresses appears twice.
     */
    public static ArrayList<NetInterFace> getAllNetworkInterfaces(boolean noWIFIInterfaces)
    {
        ArrayList<NetInterFace> currNetworkInfo = new ArrayList<NetInterFace>();

        NetInterFace defaultInterface = new NetInterFace();
        defaultInterface.DisplayName = "Default";
        currNetworkInfo.add(defaultInterface);

        try
        {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // i counts every interface visited, including ones with no listed address, and is used
            // only in the log output.
            int i = 0;
            while(interfaces.hasMoreElements())
            {
                NetworkInterface network = interfaces.nextElement();

                Enumeration<InetAddress> addresses = network.getInetAddresses();

                while(addresses.hasMoreElements())
                {
                    InetAddress address = addresses.nextElement();
                    if(compatibleAPI && !address.isLoopbackAddress())
                    {
                        if (address instanceof Inet4Address)
                        {
                            if(RTCLogger.getLogger().isLogEnableFor(20000))
                            {
                                RTCLogger.getLogger().info("-->");
                                RTCLogger.getLogger().info("Interface :: " +  i);
                                RTCLogger.getLogger().info("Display Name :: " + network.getDisplayName());
                                RTCLogger.getLogger().info("IP Address :: " + address.getHostAddress().toString());
                                RTCLogger.getLogger().info("Name :: " + network.getName());
                                RTCLogger.getLogger().info("isUp :: " + network.isUp());
                                RTCLogger.getLogger().info("isLoopBack :: " + network.isLoopback());
                                RTCLogger.getLogger().info("isVirtual :: " + network.isVirtual());
                                RTCLogger.getLogger().info("<--");
                            }

                            NetInterFace netItem = new NetInterFace();
                            netItem.DisplayName = network.getDisplayName();
                            netItem.IPAddress = address.getHostAddress().toString();
                            netItem.Name = network.getName();
                            netItem.isUp = network.isUp();
                            netItem.isLoopBack = network.isLoopback();
                            netItem.isVirtual = network.isVirtual();

                            String networkName = network.getName();
                            // This filter is case-sensitive and also drops "eth" interfaces,
                            // unlike isMatchesDefaults, which lowercases the name and excludes
                            // only the Wi-Fi and USB prefixes.
                            if(noWIFIInterfaces)
                            {
                                if(!(networkName.startsWith("wlan")) && !(networkName.startsWith("eth")))
                                {
                                    currNetworkInfo.add(netItem);
                                }
                            }
                            else
                            {
                                currNetworkInfo.add(netItem);
                            }
                        }
                    }
                }
                i++;
            }
        }
        catch(Exception e)
        {
            if(RTCLogger.getLogger().isLogEnableFor(40000))
            {
                RTCLogger.getLogger().error("getAllNetworkInterfaces e :: " + e.toString());
            }
        }

        return currNetworkInfo;
    }

    /**
     * Each call fetches the active network again. When getNetworkType and this method run back to
     * back, they can describe different networks if connectivity changes in between.
     */
    private NetworkInfo.DetailedState getNetworkState()
    {
        NetworkInfo.DetailedState netState = NetworkInfo.DetailedState.DISCONNECTED;

        info = getActiveNETworkInfo();

        if (info != null)
        {
            netState = info.getDetailedState();
        }
        return netState;
    }

    private String getNetworkType()
    {
        String netType = "";

        info = getActiveNETworkInfo();

        if (info != null)
        {
            netType = info.getTypeName();
        }
        return netType;
    }

    /**
     * Copies both current interface names into the stored device settings and saves them. It runs
     * on every cellular or VPN address change and once during deinitializeNetworkListener.
     */
    private void modifyDeviceSettings()
    {
        if(dinterface == null)
        {
            dinterface = DeviceInterface.getObject();
        }
        devicesettings = dinterface.getDeviceSettings();
        devicesettings.setCellDataInterface(cellInterfaceName_);
        devicesettings.setVPNInterface(vpnInterfaceName_);
        dinterface.updateDeviceSettings(devicesettings);
    }

    public String getActiveConnectionIP()
    {
        return "0.0.0.0";
    }
}
