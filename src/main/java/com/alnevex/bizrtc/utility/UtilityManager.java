package com.alnevex.bizrtc.utility;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.service.BizRTCService;

/**
 * Answers the engine's utility requests, such as the contact name for a caller's number (3000),
 * through ContactsUtils. It is registered with the engine while initialized.
 */
public class UtilityManager
{
    private final ContactsUtils contactsUtils_ = new ContactsUtils();
    private GUIController guiController_ = null;

    public void initialize()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("==");
        NativeInterface.getObject().registerObserver(BizRTCService.REGISTER_UTILITY_MANAGER, this);
    }

    public void destroy()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("==");
        NativeInterface.getObject().registerObserver(BizRTCService.REGISTER_UTILITY_MANAGER, null);
        guiController_ = null;
    }

    public void setGuiControllerObject(GUIController guiController)
    {
        guiController_ = guiController;
    }

    public Object handleEvent(int event, Object data)
    {
        return contactsUtils_.handleEvent(event, data);
    }
}
