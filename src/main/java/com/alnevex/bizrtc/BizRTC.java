package com.alnevex.bizrtc;

import android.app.Application;
import android.os.Build;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.necumobility5.BuildConfig;

import java.io.File;

/**
 * The application. It hands its context to BizRTCContextProvider before any other part runs and
 * sets the device values that the rest of the code reads.
 */
public class BizRTC extends Application
{
    public static final String VERSION = BuildConfig.VERSION_NAME;
    public static final int DEVICE_API_LEVEL = Build.VERSION.SDK_INT;
    // NEC builds carry the NEC icon on their notifications
    public static final boolean isNEC = BuildConfig.FLAVOR.startsWith("NEC");
    // where a downloaded provisioning file is kept
    public static String PROV_FILE = "";
    // 0 for a phone (one pane), 1 for a tablet (two panes)
    public static int deviceType_ = 0;
    // a TC51 device provisions itself over HTTP at start
    public static boolean isDeviceTC = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        BizRTCContextProvider.setContext(this);
        PROV_FILE = new File(getFilesDir(), "provisioning.ini").getAbsolutePath();
        deviceType_ = getResources().getBoolean(R.bool.has_two_panes) ? 1 : 0;
        isDeviceTC = Build.MODEL.toUpperCase().startsWith("TC5");
    }
}
