package com.alnevex.bizrtc.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.service.ServiceManager;

/**
 * Takes the taps on BizNotification's notifications. The action is the state the notification
 * shows: answer (16) and reject (17) go to the engine; a tap on an incoming, in-call, on-hold,
 * ENSIP, missed-call or voice-mail notification, and an answer, open MainActivity; a tap on the
 * missed-call one also clears the missed-call count.
 */
public class BizNotificationEventReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("notification action :: " + action);
        if (action == null)
        {
            return;
        }
        GUIController guiController = (ServiceManager.getInstance().getService() != null)
                ? ServiceManager.getInstance().getService().getGUIController() : null;
        int state;
        try
        {
            state = Integer.parseInt(action);
        }
        catch (NumberFormatException e)
        {
            return;
        }
        switch (state)
        {
            case BizNotification.REJECT_CALL:
                if (guiController != null) guiController.rejectCall();
                return;
            case BizNotification.ANSWER_CALL:
                if (guiController != null) guiController.answerCall();
                break;
            case BizNotification.MISSED_CALL:
                GUIController.clearMissedCallCounter();
                break;
            case BizNotification.IN_CALL:
            case BizNotification.ON_HOLD:
            case BizNotification.INCOMING_CALL:
            case BizNotification.VOICE_MAIL:
            case BizNotification.ENSIP_CALL:
                break;
            default:
                return;
        }
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
