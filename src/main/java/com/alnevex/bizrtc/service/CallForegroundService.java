/*
 * Runs as a foreground service that shows an ongoing-call notification with a custom layout
 * holding the caller text and a running call timer. The first start builds the notification
 * channel, a tap intent that opens MainActivity and the notification, and then calls
 * startForeground. The isRunning flag makes any later start while the instance is alive only log,
 * and onDestroy resets the flag.
 */
package com.alnevex.bizrtc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.BizNotification;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.MainActivity;

public class CallForegroundService extends Service
{
    public static final String CHANNEL_ID = "InCallForegroundServiceChannel";
    /**
     * Instance state only, so a newly created service instance always starts with this flag false.
     */
    private boolean             isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug(">> " + isRunning);
        }



        // Only the first start of this instance builds and posts the notification; later starts
        // keep the caller text and timer already shown.
        if(!isRunning)
        {
            isRunning = true;
        String callerInfo = intent.getStringExtra("callerExtra");
        // Chronometer base for the call timer, in the elapsedRealtime timebase that
        // RemoteViews.setChronometer expects; 0 when the extra is missing.
        long callerChronoBase = intent.getLongExtra("callerChronoBaseExtra",0);

        createNotificationChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        // From API M on, the pending intent is created with FLAG_IMMUTABLE, and on older levels
        // with no flags.
        if(BizRTC.DEVICE_API_LEVEL >= android.os.Build.VERSION_CODES.M)
        {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
        }

        Resources r = BizRTCContextProvider.getContext().getResources();
        String title = r.getString(R.string.BIZ_NOTIFICATION_IN_CALL);

        RemoteViews callingLayout = new RemoteViews(BizRTCContextProvider.getContext().getPackageName() , R.layout.call_notification);
        callingLayout.setImageViewResource(R.id.callNotificationIcon, R.drawable.ic_incall_notification);
        callingLayout.setTextViewText(R.id.callNotificationTitle, title);
        callingLayout.setTextViewText(R.id.callNotificationText,callerInfo);
        // Passing a null format shows the default elapsed-time text, and true starts the timer
        // counting up from the base.
        callingLayout.setChronometer(R.id.callDuration,callerChronoBase,null,true);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(callerInfo)
                    .setSmallIcon(R.drawable.ic_incall_notification)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(callingLayout)
                    .build();

        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("start foreground " );
        }

        // The incallStatus id is used for this notification; calling startForeground with it moves
        // the service into the foreground state.
        startForeground(BizNotification.NotificationType.incallStatus, notification);
        }
        else
            {
                if(RTCLogger.getLogger().isLogEnableFor(10000))
                {
                    RTCLogger.getLogger().debug("Foreground service already running");
                }
            }

        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("<< " + isRunning);
        }


        // Tells the system not to recreate the service after it is killed, so the notification
        // does not come back on its own.
        return  START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000))
        {
            RTCLogger.getLogger().debug("Foreground Destroy....");
        }

        isRunning = false;
        super.onDestroy();
    }

    private void createNotificationChannel()
    {
        // Notification channels exist only from API O on; on earlier versions the builder's
        // channel id has no effect. Creating a channel whose id already exists does not create a
        // second one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "InCall Foreground Service Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = getSystemService(NotificationManager.class);

            manager.createNotificationChannel(notificationChannel);

        }
    }
}
