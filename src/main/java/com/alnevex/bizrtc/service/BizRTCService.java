/*
 * Runs the app's long-lived background service and owns the GUIController, UtilityManager and
 * NetworkListener, which onCreate builds and wires in order and which bound clients reach through
 * BizRTCBinder. Each lifecycle stage reports its own value to NativeInterface.setServiceState: 1
 * on create, 2 on each start and 3 on destroy. onStartCommand chooses between sticky and
 * non-sticky restart based on a flag of the active account. onDestroy tears the components down
 * and then ends the whole process with System.exit from a helper thread, while onTaskRemoved and
 * clean release the components without exiting.
 */
package com.alnevex.bizrtc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizOTAReceiver;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.OTAReceiver;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.network.NetworkListener;
import com.alnevex.bizrtc.utility.UtilityManager;

import java.util.Date;

public class BizRTCService extends Service
{
    private final IBinder mBinder = new BizRTCBinder();
    private GUIController guiController_ = null;
    private UtilityManager utilityManager_ = null;
    private NetworkListener networkListener_ = null;

    public static int REGISTER_GUI_CONTROLLER	= 1;
    public static int REGISTER_UTILITY_MANAGER 	= 2;

    /**
     * Static so other code can check it without a service reference; it becomes true only in
     * onStartCommand and false in onDestroy, not in onCreate.
     */
    public static boolean isServiceRunning;

    public static boolean isServiceRunning() {
		return isServiceRunning;
	}

	public void onCreate()
    {
        super.onCreate();

        /*
         * Initialize Native Layer objects
         */
        NativeInterface.getObject();

        
        if(RTCLogger.getLogger().isLogEnableFor(40000))
        {
            RTCLogger.getLogger().error("******* Create *******");
            RTCLogger.getLogger().error("Device Manufacturer :: "+Build.MANUFACTURER + ", Model :: "+Build.MODEL);
            RTCLogger.getLogger().error("BizFMS Application Version :: "+BizRTC.VERSION+", OS Build Number :: "+Build.DISPLAY);
            RTCLogger.getLogger().error("API Level :: "+BizRTC.DEVICE_API_LEVEL);
            RTCLogger.getLogger().error("Release Date :: 1654080308306");
		    RTCLogger.getLogger().error("Process ID :: " + android.os.Process.myPid());
            try {
			    Date date = new Date(1654080308306L);
			    RTCLogger.getLogger().error( " Compiled on :: "+ date.toString() );
            }catch(Exception e){}
		    
        }
        
        /*
         * Initialize GUI Controller
         */

        guiController_ = new GUIController();
        // The controller is created and initialized first because the OTA receivers, the utility
        // manager and the network listener below are all given this instance.
        guiController_.initialize();

        /*
         * Register Observers
         */
        BizOTAReceiver.setGuicontrollerInstance(guiController_);
        OTAReceiver.setGuicontrollerInstance(guiController_);

        utilityManager_ = new UtilityManager();
        utilityManager_.initialize();
        utilityManager_.setGuiControllerObject(guiController_);

        networkListener_ = new NetworkListener();
        networkListener_.initializeNetworkListener();
        // The listener is initialized before the controller receives it.
        guiController_.setNetworkListner(networkListener_);

        // This is reported last, after every component has been built.
        NativeInterface.getObject().setServiceState(1);
    }
    
    
    public GUIController getGUIController()
    {
        return guiController_;
    }

    public UtilityManager getUtilityManager()
    {
    	return utilityManager_;
    }

    public NetworkListener getNetworkListner()
    {
    	return networkListener_;
    }
    
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("onStartCommand id :: " + startId + " : " + intent + " : " + flags);
        NativeInterface.getObject().setServiceState(2);

        isServiceRunning = true;
        // START_STICKY asks the system to recreate the service after it is killed; it is switched
        // to START_NOT_STICKY only when an active account exists and its boolean value 125 is
        // true.
        int returnValue = START_STICKY;

        final Account account = AccountInterface.getObject().getActiveAccount();
        if (account != null)
        {
            if (account.getBooleanValues(125))
            {
                returnValue = START_NOT_STICKY;
            }
        }

        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("STICKY VALUE :: " + returnValue);
		
		return returnValue;
    }
    
    /**
     * Releases the three components in the same order as onDestroy and nulls them, so a later
     * onDestroy skips them through its null checks. Unlike onDestroy, it neither changes the
     * service state nor exits the process.
     */
    public void clean()
    {
        if (guiController_ != null)
        {
            guiController_.uninitialize();
            guiController_ = null;
        }

        if (utilityManager_ != null)
        {
        	utilityManager_.destroy();
        	utilityManager_ = null;

        }
        if  (networkListener_ != null)
        {
        	networkListener_.deinitializeNetworkListener();
        	networkListener_ = null;
        }
    }
    
    public void onDestroy()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("onDestroy");

    	isServiceRunning = false;
    	
    	if (guiController_ != null)
        {
            guiController_.uninitialize();
            
            guiController_ = null;
        }
	 
    	// The exit thread is started before the rest of the teardown, so the native state update
    	// and the release of the components run while it waits.
    	Thread exitThread = new Thread(new ForceStopApplication());
    	exitThread.start();
    	
		NativeInterface.getObject().setServiceState(3);
		
        if (utilityManager_ != null)
        {
        	utilityManager_.destroy();
        	utilityManager_ = null;

        }		
		
        if (networkListener_ != null)
        {
        	if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("NetWork not null");
        	networkListener_.deinitializeNetworkListener();
        	networkListener_ = null;        	
        }

        super.onDestroy();
	
        // Interrupting cuts the helper's sleep short; its catch only logs, so exitApplication
        // still runs, usually well before the four seconds have passed.
        exitThread.interrupt();
    }

    void exitApplication()
    {
        try
        {
        	if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("******* Exiting Application *******");
            // Ends the JVM process outright, so the return and the catch are reached only if exit
            // throws.
            System.exit(0);
            return;
        }
        catch(Exception e)
        {

        }
    }

    public IBinder onBind(Intent intent)
    {
		if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("onBind");
        return mBinder;
    }

    public void onRebind(Intent intent)
    {
		if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("onReBind");
        super.onRebind(intent);
    }
    
    public boolean onUnbind(Intent intent)
    {
    	if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("onUnbind :: " + intent.toString());
		return super.onUnbind(intent);
    }

    public void onLowMemory()
    {
		if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().info("onLowMemory");
		super.onLowMemory();
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("BizRTCService [toString()=").append(super.toString()).append("]");

		if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("toString :: " +  builder.toString());
	        return builder.toString();
    }

    /**
     * Handed to bound clients through onBind; getService returns the running service itself, which
     * gives callers access to its component getters.
     */
    public class BizRTCBinder extends Binder
    {
    	public BizRTCService getService()
        {
		if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("get service ");
		return BizRTCService.this;
        }
    }


    class ForceStopApplication implements Runnable
    {
        public void run ()
        {
            if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("******* Waiting app to exit *******");

            try
            {
                // Sleeps up to four seconds before exiting, but onDestroy interrupts it
                // immediately after super.onDestroy.
                Thread.sleep(4*1000);
            }
            catch(Exception ex)
            {
                if(RTCLogger.getLogger().isLogEnableFor(40000)) RTCLogger.getLogger().error("Force Stop Application e :: " + ex.toString());
            }

            exitApplication();
        }
    }
    
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug(">>");
        if (guiController_ != null)
            guiController_.setApplicationKilled(true);
        clean();
        super.onTaskRemoved(rootIntent);
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("<<");
    }


}
