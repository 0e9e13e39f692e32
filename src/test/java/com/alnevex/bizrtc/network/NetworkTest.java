/*
 * Checks that Wi-Fi broadcasts reach the engine's network details and the network settings screen,
 * and that the VPN and cellular interface names chosen there are stored in the device settings.
 * The wifi helper fakes the connection info, broadcasts a state change and idles the main looper
 * so registered receivers run before the asserts. Interface rows are read straight from the list
 * adapter. Stopping the host resets the stored interface names, and row 4 of the settings list
 * opens the screen.
 */
package com.alnevex.bizrtc.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.bizrtc.AppHost;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.DataStorage.DeviceInterface;
import com.alnevex.bizrtc.gui.settings.DeviceSettings;
import com.alnevex.bizrtc.gui.settings.SettingsActivity;
import com.alnevex.bizrtc.gui.settings.SettingsListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * NetworkListener reporting Wi-Fi to the engine, the device settings it keeps, and the
 * Network settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
    private AppHost host;
    /**
     * Application context used for system services and broadcasts.
     */
    private Context app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        host = AppHost.start();
    }

    @After
    public void tearDown()
    {
        host.stop();
    }

    private void wifi(String ip, int state) throws Exception
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A null ip leaves the fake connection info without an address, as used for the disabled
        // case.
        if (ip != null) shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The broadcast carries the new state; idling lets the listener read the connection info
        // set just before.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        AppHost.idle();
    }

    private static String text(android.app.Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position)
    {
        // getView with no recycled view builds the row from the adapter directly, so it also works
        // for rows never laid out; the interface name sits in the xfernumber text view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.xfernumber)).getText().toString();
    }

    @Test
    public void wifiBroadcastsReachTheEngineAndTheNetworkScreen() throws Exception
    {
        wifi("192.168.7.23", WifiManager.WIFI_STATE_ENABLED);
        NetworkDetails details = NativeInterface.getObject().getNetworkDetails();
        assertEquals("WIFI 192.168.7.23", details.getNetworkTypeSTR() + " " + details.getCurrentIP());

        NetWorkSettingActivity screen = Robolectric.buildActivity(NetWorkSettingActivity.class).setup().get();
        assertEquals("WIFI", text(screen, R.id.activename));
        assertEquals("192.168.7.23", text(screen, R.id.activeip));

        wifi(null, WifiManager.WIFI_STATE_DISABLED);
        details = NativeInterface.getObject().getNetworkDetails();
        // After disabling, the details may be null or carry another type, and either case passes.
        assertEquals(false, details != null && "WIFI".equals(details.getNetworkTypeSTR()));
    }

    @Test
    public void refreshWithoutActiveNetworkShowsUnavailable() throws Exception
    {
        wifi("10.1.2.3", WifiManager.WIFI_STATE_ENABLED);
        NetWorkSettingActivity screen = Robolectric.buildActivity(NetWorkSettingActivity.class).setup().get();
        // The active network is removed only after the screen was built, so only the refresh click
        // sees no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.navigatexfer).performClick();
        assertEquals("", text(screen, R.id.activename));
        // With no active network the name is empty and the address shows the unavailable text.
        assertEquals("Unavialable", text(screen, R.id.activeip));
    }

    @Test
    public void pickingAnInterfaceInEachDialogSavesItAndItsRowShowsIt()
    {
        // Non-default names are stored first, so each row is seen to read the saved settings
        // rather than a built-in default.
        DeviceSettings saved = DeviceInterface.getObject().getDeviceSettings();
        saved.setVPNInterface("tun55");
        saved.setCellDataInterface("rmnet55");
        DeviceInterface.getObject().updateDeviceSettings(saved);

        NetWorkSettingActivity screen = Robolectric.buildActivity(NetWorkSettingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewtransfer);
        assertEquals("tun55", row(list, screen.POS_VPN));
        assertEquals("rmnet55", row(list, screen.POS_MOBILE));

        for (int position : new int[] {screen.POS_VPN, screen.POS_MOBILE})
        {
            // Clicking with a null view and the row's position opens a chooser dialog.
            list.performItemClick(null, position, 0);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ListView items = dialog.getListView();
            int last = items.getCount() - 1;
            // A dialog item may span lines; its first line is the interface name the row should
            // show after picking.
            String picked = items.getAdapter().getItem(last).toString().split("\n")[0];
            shadowOf(dialog).clickOnItem(last);
            // the row reads the saved device settings
            assertEquals(picked, row(list, position));
        }
    }

    @Test
    public void deinitializeResetsTheInterfaceNamesToDefault()
    {
        DeviceSettings saved = DeviceInterface.getObject().getDeviceSettings();
        saved.setVPNInterface("tun55");
        saved.setCellDataInterface("rmnet55");
        DeviceInterface.getObject().updateDeviceSettings(saved);

        // Stopping the host resets both stored interface names to Default.
        host.stop();
        saved = DeviceInterface.getObject().getDeviceSettings();
        assertEquals("Default Default", saved.getVPNInterface() + " " + saved.getCellDataInterface());
    }

    @Test
    public void networkRowInSettingsOpensTheScreen()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsListFragment rows = (SettingsListFragment) settings.getFragmentManager().findFragmentByTag(SettingsListFragment.class.getName());
        // Position 4 of the settings list is the network row; a null view is enough for the click.
        rows.getListView().performItemClick(null, 4, 4);
        assertEquals(NetWorkSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
