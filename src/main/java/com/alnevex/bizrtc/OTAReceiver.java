package com.alnevex.bizrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.gui.GUIController;

/**
 * A provisioning file arrives here: the broadcast names the file's path in the extra "path". A
 * file with a BIZFMS section is applied by BizOTAReceiver, one with an INIDetails section by
 * uMobilityOTAReceiver.
 */
public class OTAReceiver extends BroadcastReceiver
{
    public static final String ACTION_PROVISIONING_FILE = "com.alnevex.bizrtc.PROVISIONING_FILE";
    public static final String EXTRA_PATH = "path";

    private static GUIController guiInstance;

    public static void setGuicontrollerInstance(GUIController guictrl)
    {
        guiInstance = guictrl;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String path = intent.getStringExtra(EXTRA_PATH);
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("provisioning file :: " + path);
        if (path == null)
        {
            return;
        }
        if (BizOTAReceiver.isSectionExists(path, "BIZFMS"))
        {
            // with the service down (the process started for this broadcast) a controller just for the parse
            BizOTAReceiver.setGuicontrollerInstance(guiInstance != null ? guiInstance : new GUIController());
            BizOTAReceiver.parseBIZINI(path, "");
        }
        else if (uMobilityOTAReceiver.isSectionExists(path, "INIDetails"))
        {
            uMobilityOTAReceiver.parseuMobilityINI(path, "", false);
        }
    }
}
