/*
 * Exercises the background service and its notifications: service start and task removal, and
 * engine reports routed through guiReport to the status, call, missed call, lamp, voice mail and
 * Wi-Fi notifications. It also covers the separate in-call foreground service and what tapping a
 * notification or its buttons does. The active account's string value 3 is set before the host
 * starts and appears at the front of the status text. Notifications are looked up by id: 1 status,
 * 2 call, 3 missed calls, 4 lamp, 5 voice mail, 9 Wi-Fi loss.
 */
package com.alnevex.bizrtc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;

import com.alnevex.bizrtc.AppHost;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizNotification;
import com.alnevex.bizrtc.gui.BizNotificationEventReceiver;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * BizRTCService's life, BizNotification's notifications and their taps, the in-call
 * foreground service and the engine's caller-name request.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest
{
    private AppHost host;
    private Application app;
    /**
     * Shadow of the system notification manager, read for posted notifications by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Set before the host starts so the service sees this name from the start; status texts
        // then read the name followed by the state.
        Account account = AccountInterface.getObject().getActiveAccount();
        account.setStringValues(3, "alice");
        AccountInterface.getObject().updateAccount(account);
        // Missed-call count and contacts are cleared so counts and caller texts start from
        // nothing.
        GUIController.clearMissedCallCounter();
        GUIController.clearContacts();
        GUIController.displayPersonalContacts = false;
        host = AppHost.start();
    }

    @After
    public void tearDown()
    {
        host.stop();
        GUIController.clearContacts();
    }

    private Notification posted(int id, String title, String text, int icon)
    {
        // A missing notification fails here with a NullPointerException, so absent ones are
        // checked with assertNull instead.
        Notification n = notifications.getNotification(id);
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(icon, n.getSmallIcon().getResId());
        return n;
    }

    @Test
    public void createPostsInactiveStatusAndStartIsStickyUnlessSlot125()
    {
        // Creating the service posts the inactive status with no account name before the state.
        posted(1, "BizRTC", "is inactive", R.drawable.user_inactive_icon);
        BizRTCService service = host.service.get();
        // onStartCommand returns START_STICKY and sets the engine's service state to 2.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertEquals(2, NativeInterface.getObject().getServiceState());

        Account account = AccountInterface.getObject().getActiveAccount();
        // With boolean value 125 of the active account set, the same call returns
        // START_NOT_STICKY.
        account.setBooleanValues(125, true);
        AccountInterface.getObject().updateAccount(account);
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 2));
    }

    @Test
    public void taskRemovalCancelsNotificationsAndReleasesTheEngine()
    {
        // Before removal the engine holds the active account.
        assertEquals("alice", NativeInterface.getObject().getAccount().getStringValues(3));
        host.service.get().onTaskRemoved(new Intent());

        // Task removal cancels every notification, drops the engine's account and makes utility
        // requests return null.
        assertEquals(0, notifications.size());
        assertNull(NativeInterface.getObject().getAccount());
        assertNull(NativeInterface.getObject().utilityRequest(3000, "5550100"));

        // the task removed again while the service keeps running
        host.service.get().onTaskRemoved(new Intent());
    }

    private void report(int state, Object data)
    {
        // The report goes through the engine interface; idling lets the UI work it posts run
        // before the asserts.
        NativeInterface.getObject().guiReport(state, data);
        AppHost.idle();
    }

    @Test
    public void engineReportsReachTheNotificationsAndTheCallService()
    {
        // The registration report's data, 1 here, becomes the proxy index in use.
        report(BizNotification.REGISTERED, 1);
        posted(1, "BizRTC", "alice is online", R.drawable.green_dot);
        assertEquals(1, GUIController.currentProxyIndex_);
        assertTrue(host.service.get().getGUIController().isUserRegistered());

        // Started services are cleared so the next started one is the call service triggered by
        // IN_CALL.
        shadowOf(app).clearStartedServices();
        report(BizNotification.INCOMING_CALL, "Bob");
        // Incoming, in-call and on-hold states reuse notification 2, changing only its title and
        // icon.
        posted(2, "Incoming call", "Bob", R.drawable.ic_incall_notification);
        report(BizNotification.IN_CALL, "Bob");
        posted(2, "In call", "Bob", R.drawable.ic_incall_notification);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("Bob", started.getStringExtra("callerExtra"));
        assertTrue(started.getLongExtra("callerChronoBaseExtra", 0) > 0);
        report(BizNotification.ON_HOLD, "Bob");
        posted(2, "Call on hold", "Bob", R.drawable.ic_call_on_hold_small);
        // An on-hold report with null data ends the call: notification 2 is removed and the
        // foreground service stopped.
        report(BizNotification.ON_HOLD, null);
        assertNull(notifications.getNotification(2));
        assertEquals(CallForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        report(BizNotification.MISSED_CALL, "5550100");
        posted(3, "Missed call", "1 missed call from 5550100", R.drawable.ic_miss_call);
        // A second missed call switches to a count text and sets the notification number to 2,
        // matching the GUIController counter.
        report(BizNotification.MISSED_CALL, "5550101");
        assertEquals(2, posted(3, "Missed call", "2 missed calls", R.drawable.ic_miss_call).number);
        assertEquals(2, GUIController.getMissedCallCounter());

        // A not-registered report appends its data to the offline text and resets the proxy index
        // to -1.
        report(BizNotification.NOT_REGISTERED, "503");
        posted(1, "BizRTC", "alice is offline 503", R.drawable.grey_dot);
        assertEquals(-1, GUIController.currentProxyIndex_);
        report(BizNotification.ENSIP_CALL, "911");
        posted(2, "ENSIP call", "911", R.drawable.ic_incall_notification);
        report(BizNotification.VOICE_MAIL, 3);
        posted(5, "Voice mail", "You have new voice mail", R.drawable.ic_notify_voicemessage);
        report(GUIController.WIFI_DISCONNECTED, null);
        // The Wi-Fi loss notification has an empty title, and a reconnect report removes it.
        posted(9, "", "BizRTC has lost the Wi-Fi connection", R.drawable.ic_bizrtcicon_tc_51);
        report(GUIController.WIFI_RECONNECTED, null);
        assertNull(notifications.getNotification(9));

        // A DND permission report opens the notification policy access settings only when access
        // is not granted.
        notifications.setNotificationPolicyAccessGranted(true);
        report(GUIController.DND_PERMISSION, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        notifications.setNotificationPolicyAccessGranted(false);
        report(GUIController.DND_PERMISSION, null);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void statusStatesTheEngineDoesNotReport()
    {
        BizNotification bn = host.service.get().getGUIController().getBizNotification();
        bn.setNotificationStatus(BizNotification.REGISTERED, "", true);
        // Called directly with the third argument true, the online status uses the purple icon
        // rather than the green one from the engine report.
        posted(1, "BizRTC", "alice is online", R.drawable.purple_dot);
        // The remaining states here come only from direct calls; each replaces notification 1 with
        // its own text and icon.
        bn.setNotificationStatus(BizNotification.MOBILE_NETWORK, "", false);
        posted(1, "BizRTC", "alice is on cellular", R.drawable.grey_dot);
        bn.setNotificationStatus(BizNotification.ENSIP_ENABLE, "", false);
        posted(1, "BizRTC", "alice is online(MExtn)", R.drawable.yellow_dot);
        bn.setNotificationStatus(BizNotification.ENTERPRISE_ENABLE, "", false);
        posted(1, "BizRTC", "alice Enterprise call", R.drawable.grey_dot);
        bn.setNotificationStatus(BizNotification.INACTIVE, "", false);
        posted(1, "BizRTC", "alice is inactive", R.drawable.user_inactive_icon);
    }

    @Test
    public void cancelLampAndVoiceMailZeroBranches()
    {
        BizNotification bn = host.service.get().getGUIController().getBizNotification();
        bn.setCallNotificationStatus(BizNotification.IN_CALL, "Bob", 0, false);
        // Cancelling ON_HOLD leaves an IN_CALL notification in place, while cancelling IN_CALL
        // removes it.
        bn.cancelNotification(BizNotification.ON_HOLD, "");
        assertTrue(notifications.getNotification(2) != null);
        bn.cancelNotification(BizNotification.IN_CALL, "");
        assertNull(notifications.getNotification(2));

        // Each lamp string is paired with the expected LED colour and on/off times in milliseconds
        // on notification 4; an empty last field gives a transparent LED at 100/100.
        String[][] lamps = {{"L:5:2", "900", "100"}, {"L:1:7", "500", "500"}, {"L:3:", "100", "100"}};
        int[] colors = {Color.GREEN, Color.WHITE, Color.TRANSPARENT};
        for (int i = 0; i < lamps.length; i++)
        {
            bn.updateFixLampStatus(lamps[i][0]);
            Notification lamp = notifications.getNotification(4);
            assertEquals(lamps[i][0], colors[i], lamp.ledARGB);
            assertEquals(lamps[i][0] + " on/off", lamps[i][1] + "/" + lamps[i][2], lamp.ledOnMS + "/" + lamp.ledOffMS);
        }
        // A lamp string with 0 in its second field removes notification 4.
        bn.updateFixLampStatus("L:0:2");
        assertNull(notifications.getNotification(4));

        bn.setCallNotificationStatus(BizNotification.VOICE_MAIL, "2", 0, false);
        // A voice mail count of 0 removes notification 5, which the count 2 had posted.
        bn.setCallNotificationStatus(BizNotification.VOICE_MAIL, "0", 0, false);
        assertNull(notifications.getNotification(5));
    }

    @Test
    public void callForegroundServiceShowsTheCallerInTheForeground()
    {
        ServiceController<CallForegroundService> call = Robolectric.buildService(CallForegroundService.class,
                new Intent(app, CallForegroundService.class).putExtra("callerExtra", "Bob 5550100")).create();
        // The call service returns START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, call.get().onStartCommand(call.getIntent(), 0, 1));
        // a second start with another caller leaves the notification as it is
        call.get().onStartCommand(new Intent().putExtra("callerExtra", "Carol"), 0, 2);

        // The foreground notification uses id 2, the same id as the call notification, with the
        // first caller's text and the service's own channel.
        assertEquals(2, shadowOf(call.get()).getLastForegroundNotificationId());
        Notification n = shadowOf(call.get()).getLastForegroundNotification();
        assertEquals("Bob 5550100", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("In call", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(CallForegroundService.CHANNEL_ID, n.getChannelId());
        call.destroy();
    }

    @Test
    public void tapsReachTheirTargets() throws Exception
    {
        report(BizNotification.INCOMING_CALL, "Bob");
        // Tapping the incoming call notification opens MainActivity.
        notifications.getNotification(2).contentIntent.send();
        AppHost.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        int before = NativeInterface.getObject().getCommands().size();
        for (String action : new String[] {"16", "17"})
        {
            // FLAG_NO_CREATE returns the pending intent the call notification registered for this
            // action, or null, so send works only if the notification created these buttons;
            // actions 16 and 17 become Answer and Reject commands.
            PendingIntent button = PendingIntent.getBroadcast(app, 0, new Intent(app, BizNotificationEventReceiver.class).setAction(action),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            button.send();
            AppHost.idle();
        }
        // Only the commands added by the two taps are compared, counted from the size taken before
        // them.
        assertEquals("[Answer, Reject]", NativeInterface.getObject().getCommands().subList(before, before + 2).toString());

        report(BizNotification.MISSED_CALL, "5550100");
        // Tapping the missed call notification clears the missed-call counter.
        notifications.getNotification(3).contentIntent.send();
        AppHost.idle();
        assertEquals(0, GUIController.getMissedCallCounter());
    }
}
