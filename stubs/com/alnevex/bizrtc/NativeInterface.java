/*
 * Stand-in for the native RTC engine behind com.alnevex.bizrtc.NativeInterface. It runs no SIP
 * stack: it keeps what the application tells it (service state, network state, the active
 * account, calls and license commands) so that it can be read back. Registration is what the
 * engine would report; nothing here registers with a server.
 */
package com.alnevex.bizrtc;

import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizNotification;
import com.alnevex.bizrtc.gui.CustomRingtone;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.network.NetworkDetails;
import com.alnevex.bizrtc.service.BizRTCService;
import com.alnevex.bizrtc.utility.UtilityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NativeInterface
{
    private static NativeInterface object_ = null;

    private int serviceState_ = 0;
    // connected networks by type, the most recent last
    private final LinkedHashMap<Integer, String> connectedNetworks_ = new LinkedHashMap<Integer, String>();
    private final List<String> commands_ = new ArrayList<String>();
    private Account account_ = null;
    private ArrayList<CustomRingtone> ringtones_ = new ArrayList<CustomRingtone>();
    private boolean registered_ = false;
    private UtilityManager utilityManager_ = null;
    private GUIController guiController_ = null;

    public static synchronized NativeInterface getObject()
    {
        if (object_ == null)
        {
            object_ = new NativeInterface();
        }
        return object_;
    }

    public synchronized void registerObserver(int type, Object observer)
    {
        if (type == BizRTCService.REGISTER_UTILITY_MANAGER)
        {
            utilityManager_ = (UtilityManager) observer;
        }
        else if (type == BizRTCService.REGISTER_GUI_CONTROLLER)
        {
            guiController_ = (GUIController) observer;
        }
    }

    /**
     * What the engine reports to the registered GUI controller, with BizNotification's state
     * codes; a registration report also sets what isRegistered answers.
     */
    public void guiReport(int state, Object data)
    {
        if (state == BizNotification.REGISTERED || state == BizNotification.NOT_REGISTERED)
        {
            setRegistered(state == BizNotification.REGISTERED);
        }
        GUIController guiController = guiController_;
        if (guiController != null)
        {
            guiController.handleEvent(state, data);
        }
    }

    /**
     * What the engine asks of the registered utility manager, such as a caller's name (3000);
     * null while none is registered.
     */
    public Object utilityRequest(int event, Object data)
    {
        UtilityManager utilityManager = utilityManager_;
        return utilityManager == null ? null : utilityManager.handleEvent(event, data);
    }

    public synchronized void setServiceState(int state)
    {
        serviceState_ = state;
    }

    public synchronized int getServiceState()
    {
        return serviceState_;
    }

    public synchronized void updateNetworkState(int type, int state, String ip)
    {
        connectedNetworks_.remove(type);
        if (state == 1)
        {
            connectedNetworks_.put(type, ip);
        }
    }

    /**
     * The network the engine uses: the most recently connected one that has an address (not
     * 0.0.0.0), else the most recently connected one; null when none is up.
     */
    public synchronized NetworkDetails getNetworkDetails()
    {
        NetworkDetails details = null;
        NetworkDetails withAddress = null;
        for (Map.Entry<Integer, String> entry : connectedNetworks_.entrySet())
        {
            details = new NetworkDetails(entry.getKey(), entry.getValue());
            if (!"0.0.0.0".equals(entry.getValue()))
            {
                withAddress = details;
            }
        }
        return withAddress != null ? withAddress : details;
    }

    public synchronized void activateAccount(Account account)
    {
        account_ = account;
    }

    public synchronized void deactivateAccount()
    {
        account_ = null;
        registered_ = false;
    }

    public synchronized Account getAccount()
    {
        return account_;
    }

    public synchronized void setRegistered(boolean registered)
    {
        registered_ = registered;
    }

    public synchronized boolean isRegistered()
    {
        return registered_;
    }

    public synchronized void sendCommand(String command)
    {
        commands_.add(command);
    }

    public synchronized List<String> getCommands()
    {
        return new ArrayList<String>(commands_);
    }

    /**
     * The engine's check of a license server's answer. This stand-in holds no license keys, so
     * the check always refuses.
     */
    public synchronized boolean checkLicense(String answer)
    {
        commands_.add("CheckLicense");
        return false;
    }

    public synchronized void setCustomRingtones(ArrayList<CustomRingtone> ringtones)
    {
        ringtones_ = new ArrayList<CustomRingtone>(ringtones);
    }

    public synchronized ArrayList<CustomRingtone> getCustomRingtones()
    {
        return ringtones_;
    }
}
