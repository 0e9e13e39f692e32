package com.alnevex.bizrtc.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bizrtc.swig.RTCLogger;

/**
 * Starts and binds BizRTCService and hands out the bound instance. getService() is null until
 * the binding is made and after it is lost.
 */
public class ServiceManager implements ServiceConnection
{
    private static final ServiceManager instance_ = new ServiceManager();
    private BizRTCService service_ = null;

    public static ServiceManager getInstance()
    {
        return instance_;
    }

    public BizRTCService getService()
    {
        return service_;
    }

    public void startAndBindService(Context context)
    {
        Intent intent = new Intent(context, BizRTCService.class);
        context.startService(intent);
        // no BIND_AUTO_CREATE: the binding must not keep the service alive once it is stopped
        context.bindService(intent, this, 0);
    }

    public void unbindService(Context context)
    {
        if (service_ != null)
        {
            context.unbindService(this);
            service_ = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("service connected");
        service_ = ((BizRTCService.BizRTCBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("service disconnected");
        service_ = null;
    }
}
