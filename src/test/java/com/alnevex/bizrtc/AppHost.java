package com.alnevex.bizrtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.service.BizRTCService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays Android's part for the application under Robolectric: it creates BizRTCService, has
 * Android hand its binder to the binding MainActivity makes, and launches MainActivity.
 */
public class AppHost
{
    public ServiceController<BizRTCService> service;
    public ActivityController<MainActivity> main;

    public static AppHost start()
    {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        host.service = Robolectric.buildService(BizRTCService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BizRTCService.class),
                host.service.get().onBind(new Intent(app, BizRTCService.class)));
        host.main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return host;
    }

    /**
     * The connected network as a device reports it, with its type name (Robolectric's default has
     * none).
     */
    public static void setActiveNetwork(int type, String typeName)
    {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Releases what the service started (its network observer thread among them) without the
     * process exit that onDestroy ends with.
     */
    public void stop()
    {
        service.get().clean();
    }
}
