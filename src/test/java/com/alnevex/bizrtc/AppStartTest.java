/*
 * Drives the application under Robolectric from service creation to the drawn main screen, and
 * from the exit menu item to the service stop. The first test fills and saves the active account
 * with local HTTPS and LDAP server addresses before AppHost.start. It then checks that the created
 * service is the one ServiceManager holds, the status notification, the engine state, the account
 * the engine reports and the first personal contacts fetch. tearDown releases whatever host the
 * test started.
 */
package com.alnevex.bizrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.gui.contacts.ContactActivity2;
import com.alnevex.bizrtc.gui.settings.SettingsActivity;
import com.alnevex.bizrtc.service.BizRTCService;
import com.alnevex.bizrtc.service.ServiceManager;
import com.alnevex.bizrtc.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the README runs it: the stand-ins, then MainActivity with BizRTCService bound. It
 * saves a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest
{
    /**
     * Assigned by each test from AppHost.start and read by tearDown.
     */
    private AppHost host;

    @After
    public void tearDown()
    {
        // Uses AppHost.stop, which calls clean instead of onDestroy, so the JVM running the
        // remaining tests keeps going.
        host.stop();
    }

    @Test
    public void startBindsServiceAndShowsTabs() throws Exception
    {
        // the stand-ins: the device's contacts provider, the company directory and the HTTPS
        // servers (provisioning, personal contacts, license), the account pointed at them
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // Port 0 is passed, and the port actually used is read back with getPort when the account
        // is filled below; the same holds for StandInServer.
        LDAPDirectoryServer directory = new LDAPDirectoryServer("stubs/company-directory.ldif", 0);
        StandInServer servers = new StandInServer(new File("stubs/standin-data"), 0);
        // Started before the try, so the finally only stops a server that started.
        servers.start();
        try
        {
            // The account is saved before AppHost.start; the assertion on slot 3 further down
            // shows the engine reports these values.
            Account account = AccountInterface.getObject().getActiveAccount();
            account.setStringValues(3, "alice");
            account.setStringValues(7, "example.com");
            account.setStringValues(90, "SITE");
            // Slot 164 takes a bare host:port, while slot 107 takes a full https URL with its
            // path.
            account.setStringValues(164, "127.0.0.1:" + servers.getPort());
            account.setStringValues(107, "https://127.0.0.1:" + servers.getPort() + "/license");
            // Slots 136 to 141 receive the LDAP server's address, a bind name, its password, the
            // base dc=example,dc=com and, as an int, 2.
            account.setStringValues(136, "127.0.0.1:" + directory.getPort());
            account.setStringValues(137, "cn=reader,dc=example,dc=com");
            account.setStringValues(138, "reader-secret");
            account.setStringValues(140, "dc=example,dc=com");
            account.setINTValues(141, 2);
            AccountInterface.getObject().updateAccount(account);

            host = AppHost.start();
            MainActivity main = host.main.get();

            // Same instance, so MainActivity's bind reached the service that AppHost created
            // rather than a new one.
            assertSame(host.service.get(), ServiceManager.getInstance().getService());
            // MainActivity also starts the service explicitly as well as binding it, so it is
            // recorded as a started service.
            assertEquals(BizRTCService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
            // The status notification is posted under id 1 and shows the inactive user icon.
            Notification status = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            assertEquals(R.drawable.user_inactive_icon, status.getSmallIcon().getResId());
            assertEquals(1, NativeInterface.getObject().getServiceState());
            assertEquals("alice", NativeInterface.getObject().getAccount().getStringValues(3));
            // the personal contacts are fetched at the start
            for (long end = System.currentTimeMillis() + 20000; GUIController.getContactSize() < 2 && System.currentTimeMillis() < end; )
            {
                // Idling the main looper lets results posted from the fetch's background work
                // reach GUIController. After 20 seconds the loop gives up, and the assertion below
                // then fails with the list still short.
                AppHost.idle();
                Thread.sleep(20);
            }
            // Index 0 of the contact store holds "Dana Lee" in field 2, which comes from the
            // provisioned personal contacts.
            assertEquals("Dana Lee", GUIController.getContactDATA(0, 2));

            // Each tab starts its own activity rather than swapping content in MainActivity; the
            // next started activity is checked after each click.
            main.findViewById(R.id.tabContacts).performClick();
            assertEquals(ContactActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            main.findViewById(R.id.tabSettings).performClick();
            assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // The decor view is measured and laid out at exactly 480 by 800 before draw, so it
            // fills the bitmap of the same size; with GraphicsMode NATIVE, draw renders real
            // pixels.
            View screen = main.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(picture));
            // The path is relative to the working directory, and each run overwrites the file.
            try (FileOutputStream out = new FileOutputStream("target/start.png"))
            {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        finally
        {
            // Static GUIController contact state is reset here, even when an assertion failed, so
            // it does not carry into later tests.
            GUIController.clearContacts();
            GUIController.displayPersonalContacts = false;
            servers.stop();
            directory.stop();
        }
    }

    @Test
    public void exitStopsTheService()
    {
        host = AppHost.start();
        MainActivity main = host.main.get();

        // A RoboMenuItem carrying only the id calls the handler directly, without inflating a
        // menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));

        // getNextStoppedService returns the intent passed to stopService; it is null if the exit
        // path never stopped the service.
        Intent stopped = shadowOf(main.getApplication()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(BizRTCService.class.getName(), stopped.getComponent().getClassName());
        // Exit also finishes the activity, not just the service.
        assertEquals(true, main.isFinishing());
    }
}
