/*
 * Delivers INI provisioning files by broadcasting the provisioning-file action with the file's
 * path, idling the main looper, and then reading back from storage the active account, its proxy,
 * emergency and dial-plan lists, and the device settings. setUp clears the static flags that
 * GUIController and LicenseActivationProcess keep between tests, then starts a fresh AppHost;
 * tearDown stops it. Each test therefore begins with URL provisioning off, LDAP login not done and
 * an empty temporary site key. Helpers take files from test resources or from inline text, gather
 * started activities across polls, and flatten lists into compact strings so that one assertEquals
 * checks a whole list.
 */
package com.alnevex.bizrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizEmergencyNumber;
import com.alnevex.bizrtc.gui.CustomRingtone;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.DataStorage.DeviceInterface;
import com.alnevex.bizrtc.gui.DataStorage.EmergencyListInterface;
import com.alnevex.bizrtc.gui.DataStorage.ProxyListInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.Proxy;
import com.alnevex.bizrtc.gui.dialplan.DialPlan;
import com.alnevex.bizrtc.gui.ldap.LDAPLogin;
import com.alnevex.bizrtc.gui.license.LicenseActivationProcess;
import com.alnevex.bizrtc.gui.license.LicenseAlert;
import com.alnevex.bizrtc.gui.nec.LoginPopup;
import com.alnevex.bizrtc.gui.settings.DeviceSettings;
import com.alnevex.bizrtc.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Provisioning files applied as they arrive: broadcast to OTAReceiver (declared in the manifest)
 * while BizRTCService runs, then read back from storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest
{
    /**
     * Created in each setUp and stopped in tearDown; the service-down test also stops it itself
     * before delivering the file.
     */
    private AppHost host;
    /**
     * Activity intents drained from the application's started queue but not yet claimed by
     * awaitStarted. It lives across calls so that one poll can serve waits for several classes, as
     * when the login test waits for LDAPLogin and then LicenseAlert.
     */
    private final List<Intent> started = new ArrayList<Intent>();

    @Before
    public void setUp()
    {
        // These statics persist between tests in the same JVM, and
        // overwriteRulesOfParseuMobilityINI sets the URL flag to true. They are reset here, before
        // the host starts, so every test sees the same starting values.
        GUIController.isProvisioninngOverURL_ = false;
        GUIController.isLDAPAuthDone_ = false;
        LicenseActivationProcess.tempSiteKey_ = "";
        host = AppHost.start();
    }

    @After
    public void tearDown()
    {
        host.stop();
    }

    @Test
    public void bizFileIsSavedToTheAccount()
    {
        // deliver broadcasts and then idles, so by the next line the receiver has run and the
        // account has been written.
        deliver("biz.ini");

        // The account is read again from AccountInterface rather than taken from the receiver, so
        // the checks cover the stored copy.
        Account a = AccountInterface.getObject().getActiveAccount();
        long id = a.getLongValues(1);
        assertEquals("alice", a.getStringValues(3));
        assertEquals("alice.auth", a.getStringValues(6));
        assertEquals("secret", a.getStringValues(4));
        assertEquals("sip.example.test", a.getStringValues(7));
        assertEquals("pbx.example.test:5080", a.getStringValues(9));
        assertEquals("+15550100", a.getStringValues(38));
        assertEquals(46, a.getINTValues(34));
        assertEquals(5062, a.getINTValues(28));
        assertEquals(128, a.getINTValues(20));
        // Each codec check joins three slots, order|checked|enabled; for example
        // "0,1,3,2|1,1,0,0|1,1,1,0". Slots 15, 16 and 24 form one group and 17, 18 and 25 the
        // other.
        assertEquals("0,1,3,2|1,1,0,0|1,1,1,0", codecs(a, 15, 16, 24));
        assertEquals("2,3,1,0|1,0,0,0|1,1,1,1", codecs(a, 17, 18, 25));
        assertTrue(a.getBooleanValues(95));
        // The same user must also reach NativeInterface's account, not only storage.
        assertEquals("alice", NativeInterface.getObject().getAccount().getStringValues(3));

        List<Proxy> proxies = ProxyListInterface.getObject().getAllProxyLists(id);
        // Each part is name, index, domain and transport. The list comes back in numeric index
        // order 1, 2, 10, not the text order 1, 10, 2, and each entry keeps its own domain and
        // transport.
        assertEquals("p1.example.test:5060 1 sip.example.test 0|p2.example.test:5070 2 d2.example.test 1|p10.example.test:5060 10 sip.example.test 1",
                describe(proxies));
        // String-array slot 116 holds the same proxy names in the same order.
        assertArrayEquals(new String[] {"p1.example.test:5060", "p2.example.test:5070", "p10.example.test:5060"}, a.getStringValue(116));

        // Two entries share the POLICE tag, and both are kept as separate numbers.
        assertEquals("POLICE 911|POLICE 112|FIRE 118", describeE911(EmergencyListInterface.getObject().getEmergencyNumbers(id)));
        assertEquals("VIP vip.mp3 false|Code blue.mp3 true", describeRings(a.getCustomRingtoneData()));
        assertEquals("http://ring.example.test", a.getStringValues(121));
        assertEquals(50, a.getINTValues(124));

        // getDialPlan(81) returns a list whose first entry must be the file's plan, active (1),
        // with its rules printed through the map's toString.
        DialPlan plan = a.getDialPlan(81).get(0);
        assertEquals("Custom", plan.getName());
        assertEquals(1, plan.getIsActive());
        assertEquals("{Local=9XXXXXXX, Emergency=911}", plan.getRules().toString());

        DeviceSettings device = DeviceInterface.getObject().getDeviceSettings();
        assertEquals("02:00:00:00:00:01", device.getDeviceMAC());
        assertEquals(1, device.gettoolReset());
        assertTrue(device.getDeviceSharingMode());
        assertTrue(device.getLocationSharing());
    }

    @Test
    public void bizFileIsSavedWhileTheServiceIsDown()
    {
        // the process started for the broadcast alone: no service, no controller
        host.stop();
        // Disconnecting ServiceManager and clearing the GUIController of both receivers reproduces
        // a process started for the broadcast alone; the receiver must still save without a
        // controller.
        ServiceManager.getInstance().onServiceDisconnected(null);
        BizOTAReceiver.setGuicontrollerInstance(null);
        OTAReceiver.setGuicontrollerInstance(null);
        deliver("biz.ini");

        Account a = AccountInterface.getObject().getActiveAccount();
        assertEquals("alice", a.getStringValues(3));
        // Checking the user and the dial plan shows that both the account slots and its dial-plan
        // list were written on this path.
        assertEquals("{Local=9XXXXXXX, Emergency=911}", a.getDialPlan(81).get(0).getRules().toString());
    }

    @Test
    public void uMobilityFileIsSavedToTheAccountAndStartsTheLicense()
    {
        // The uMobility file goes through the same broadcast path as biz.ini, but it also sets
        // slot 90 and triggers the license flow.
        deliver("umobility.ini");

        Account a = AccountInterface.getObject().getActiveAccount();
        assertEquals("bob", a.getStringValues(3));
        assertEquals("pw", a.getStringValues(4));
        assertEquals("corp.example.test", a.getStringValues(7));
        assertEquals("site-1", a.getStringValues(90));
        assertEquals("pbx.corp.test:5090", a.getStringValues(9));
        assertEquals(2, a.getINTValues(26));
        assertEquals("1,3,0,2|1,0,0,0|1,1,1,0", codecs(a, 15, 16, 24));
        assertEquals("3,0,1,2|1,1,0,0|1,1,1,0", codecs(a, 17, 18, 25));
        assertEquals(256, a.getINTValues(20));
        assertTrue(a.getBooleanValues(113));
        assertEquals("edge.corp.test:5060 1 edge.example.test 0", describe(ProxyListInterface.getObject().getAllProxyLists(a.getLongValues(1))));
        assertEquals("EMERGENCY 999", describeE911(EmergencyListInterface.getObject().getEmergencyNumbers(a.getLongValues(1))));
        assertEquals("Boss boss.mp3 false", describeRings(a.getCustomRingtoneData()));
        assertEquals(80, a.getINTValues(124));
        assertEquals("{Intl=00X.}", a.getDialPlan(81).get(0).getRules().toString());

        DeviceSettings device = DeviceInterface.getObject().getDeviceSettings();
        assertEquals("02-00-00-00-00-02", device.getDeviceMAC());
        assertTrue(device.getLocationSharing());
        assertEquals(7, device.getMicSource());
        assertEquals(3, device.getAudioMode());

        // The license request shows up as a "License 2012" command recorded by NativeInterface.
        // LicenseAlert may be started from a background thread, so awaitStarted polls for it.
        assertTrue(NativeInterface.getObject().getCommands().contains("License 2012"));
        awaitStarted(LicenseAlert.class);
    }

    /**
     * EnableProxy off after a proxy, codec lists with a number not in the table or a space, a
     * proxy without a port before any Port key, and the dial plan of the file applied last.
     */
    @Test
    public void proxyCodecAndDialPlanRulesOfAFile() throws Exception
    {
        // file writes the text to a fresh file and send broadcasts its path. EnableProxy=0 after
        // Proxy must leave boolean slot 8 false. "Codec=8, 7,0", with a space and a number outside
        // the table, must still change the order to 1,0,3,2.
        send(file("[BIZFMS]\nSipUserName=alice\nDomain=sip.example.test\nProxy=pbx.example.test:5080\nEnableProxy=0\n"
                + "[Advanced]\nCodec=8, 7,0\n"));
        Account a = AccountInterface.getObject().getActiveAccount();
        assertFalse(a.getBooleanValues(8));
        assertEquals("1,0,3,2|1,1,0,0|1,1,1,0", codecs(a, 15, 16, 24));

        // parseAndSetBIZAccount is called directly on the account object rather than through the
        // broadcast, and its [DialPlan] section replaces the rules with just Local=8XXX.
        BizOTAReceiver.parseAndSetBIZAccount(a, file("[BIZFMS]\nDomain=sip.example.test\n[DialPlan]\nLocal=8XXX\n"));
        assertEquals("{Local=8XXX}", a.getDialPlan(81).get(0).getRules().toString());

        // This file has an [INIDetails] section with a proxy that has no port and no Port key, so
        // :5060 is appended; Codec=9,11 gives the order 3,1,0,2.
        send(file("[INIDetails]\nSipUserName=bob\nDomain=corp.example.test\nProxy=pbx.corp.test\nCodec=9,11\n"));
        // The account is re-read because the earlier object does not reflect what this send
        // stored.
        a = AccountInterface.getObject().getActiveAccount();
        assertEquals("pbx.corp.test:5060", a.getStringValues(9));
        assertEquals("3,1,0,2|1,0,0,0|1,1,1,0", codecs(a, 15, 16, 24));
    }

    @Test
    public void rejectedValuesLeaveTheOldOnes()
    {
        // biz_rejected.ini is applied on top of biz.ini, and every value asserted below is the one
        // biz.ini set. So each rejected value must leave the stored one in place, including the
        // three proxies and the device MAC.
        deliver("biz.ini");
        deliver("biz_rejected.ini");

        Account a = AccountInterface.getObject().getActiveAccount();
        assertEquals("sip.example.test", a.getStringValues(7));
        assertEquals("pbx.example.test:5080", a.getStringValues(9));
        assertEquals("+15550100", a.getStringValues(38));
        assertEquals(46, a.getINTValues(34));
        assertEquals(5062, a.getINTValues(28));
        assertEquals(128, a.getINTValues(20));
        assertEquals(3, ProxyListInterface.getObject().getAllProxyLists(a.getLongValues(1)).size());
        DeviceSettings device = DeviceInterface.getObject().getDeviceSettings();
        assertEquals("02:00:00:00:00:01", device.getDeviceMAC());
        assertTrue(device.getDeviceSharingMode());
    }

    @Test
    public void fileWithoutUserOpensTheLoginScreens()
    {
        // A file without a user starts LoginPopup, and slot 7 of the account stays empty until
        // someone logs in.
        deliver("biz_nouser.ini");
        Intent login = awaitStarted(LoginPopup.class);
        assertEquals("", AccountInterface.getObject().getActiveAccount().getStringValues(7));

        // The popup is built from the intent the receiver started, so it gets the same extras.
        LoginPopup popup = Robolectric.buildActivity(LoginPopup.class, login).setup().get();
        ((EditText) popup.findViewById(R.id.loginUser)).setText("erin");
        ((EditText) popup.findViewById(R.id.loginPassword)).setText("pass1");
        // The click must store the typed user and password in slots 3 and 4, pass the account to
        // NativeInterface and finish the popup, as the next lines check.
        popup.findViewById(R.id.loginButton).performClick();

        Account a = AccountInterface.getObject().getActiveAccount();
        assertEquals("erin", a.getStringValues(3));
        assertEquals("pass1", a.getStringValues(4));
        assertEquals("erin", NativeInterface.getObject().getAccount().getStringValues(3));
        assertTrue(popup.isFinishing());

        // umcActivation drops the file's user, so slots 3 and 4 end empty
        deliver("umobility_umc.ini");
        // Both are claimed from the shared started list, so the order in which LDAPLogin and
        // LicenseAlert start does not matter.
        awaitStarted(LDAPLogin.class);
        awaitStarted(LicenseAlert.class);
    }

    /**
     * Who parseuMobilityINI overwrites: always when not over a URL; over a URL only an empty or
     * matching account; with isOverWriteExistingAccount only the same user (case ignored).
     */
    @Test
    public void overwriteRulesOfParseuMobilityINI()
    {
        // A filesystem path to the resource under /prov on the test classpath.
        String path = resource("umobility.ini");

        GUIController.isProvisioninngOverURL_ = true;
        // The file's site tag is site-1, so SITE-1 counts as a match; with URL provisioning on,
        // the matching account is overwritten.
        assertTrue(applied(path, "bob", "corp.example.test", "SITE-1", false));
        // An account with user, domain and site tag all empty is overwritten too, and no alert
        // dialog follows.
        assertTrue(applied(path, "", "", "", false));
        AppHost.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A different site tag alone makes the parser refuse the file, and after idling an alert
        // dialog is showing.
        assertFalse(applied(path, "bob", "corp.example.test", "site-9", false));
        AppHost.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the prompt for the account
        // A different domain alone, or a different user alone, is also refused while URL
        // provisioning is on.
        assertFalse(applied(path, "", "other.test", "", false));
        assertFalse(applied(path, "dave", "corp.example.test", "site-1", false));

        GUIController.isProvisioninngOverURL_ = false;
        // With URL provisioning off, even an account that differs in user, domain and site tag is
        // overwritten.
        assertTrue(applied(path, "dave", "other.test", "site-9", false));

        // With overwrite set, a different user is refused even though domain and site tag match.
        // BOB against the file's bob is accepted, so the user comparison ignores case. Afterwards
        // slot 91, which applied set to "key", is empty and boolean slot 95 is true.
        assertFalse(applied(path, "dave", "corp.example.test", "site-1", true));
        assertTrue(applied(path, "BOB", "corp.example.test", "site-9", true));
        Account a = AccountInterface.getObject().getActiveAccount();
        assertEquals("", a.getStringValues(91));
        assertTrue(a.getBooleanValues(95));
    }

    /**
     * Seeds the active account with the given user, domain and site tag, an empty slot 4 and "key"
     * in slot 91, saves it, and runs parseuMobilityINI. It then requires slot 4 to hold the file's
     * "pw" exactly when the call returned true, so a refused file must leave slot 4 empty. Returns
     * the parser's result.
     */
    private boolean applied(String path, String user, String domain, String siteTag, boolean overwrite)
    {
        Account a = AccountInterface.getObject().getActiveAccount();
        a.setStringValues(3, user);
        a.setStringValues(4, "");
        a.setStringValues(7, domain);
        a.setStringValues(90, siteTag);
        a.setStringValues(91, "key");
        a.setBooleanValues(96, true); // the license answer goes straight to the core: no request thread
        AccountInterface.getObject().updateAccount(a);
        boolean result = uMobilityOTAReceiver.parseuMobilityINI(path, "", overwrite);
        // A true result without "pw" stored, or "pw" stored after a false result, both fail here.
        assertEquals(result, "pw".equals(AccountInterface.getObject().getActiveAccount().getStringValues(4)));
        return result;
    }

    private void deliver(String name)
    {
        send(resource(name));
    }

    /**
     * The intent is limited to this package and carries the file path as an extra. Idling
     * afterwards runs the delivery and any work it posts to the main looper before the caller
     * reads storage.
     */
    private void send(String path)
    {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(OTAReceiver.ACTION_PROVISIONING_FILE).setPackage(app.getPackageName())
                .putExtra(OTAReceiver.EXTRA_PATH, path));
        AppHost.idle();
    }

    /**
     * System.nanoTime in the name gives every call its own file, so a second inline file in the
     * same test does not overwrite the first.
     */
    private static String file(String text) throws Exception
    {
        return StandIn.write(RuntimeEnvironment.getApplication().getFilesDir(), "rules" + System.nanoTime() + ".ini", text).getPath();
    }

    private String resource(String name)
    {
        return getClass().getResource("/prov/" + name).getPath();
    }

    /**
     * The activity started (by anyone) of the class, waiting up to 5 s for ones started from a
     * background thread.
     */
    private Intent awaitStarted(Class<? extends Activity> type)
    {
        // 100 rounds with a 50 ms sleep give the 5 s limit. Each round idles, drains every newly
        // started intent into started, then scans them all.
        for (int i = 0; i < 100; i++)
        {
            AppHost.idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            {
                started.add(next);
            }
            for (Intent intent : started)
            {
                if (intent.getComponent().getClassName().equals(type.getName()))
                {
                    // Only the matching intent is removed, so a later wait for the same class
                    // needs another start, while intents for other classes stay for later calls.
                    started.remove(intent);
                    return intent;
                }
            }
            // An interrupt ends the loop early and falls through to the AssertionError.
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Joins the order, checked and enabled slots with "|" so that one string compares all three.
     */
    private static String codecs(Account a, int order, int checked, int enabled)
    {
        return a.getStringValues(order) + "|" + a.getStringValues(checked) + "|" + a.getStringValues(enabled);
    }

    /**
     * Entries are joined with "|" and fields with spaces; an empty list gives an empty string.
     * describeE911 and describeRings follow the same pattern.
     */
    private static String describe(List<Proxy> proxies)
    {
        StringBuilder s = new StringBuilder();
        for (Proxy p : proxies)
            s.append(s.length() > 0 ? "|" : "").append(p.getProxyName() + " " + p.getProxyIndex() + " " + p.getDomainName() + " " + p.getTransport());
        return s.toString();
    }

    private static String describeE911(List<BizEmergencyNumber> numbers)
    {
        StringBuilder s = new StringBuilder();
        for (BizEmergencyNumber e : numbers)
            s.append(s.length() > 0 ? "|" : "").append(e.getTag() + " " + e.geteNumber());
        return s.toString();
    }

    private static String describeRings(List<CustomRingtone> rings)
    {
        StringBuilder s = new StringBuilder();
        for (CustomRingtone r : rings)
            s.append(s.length() > 0 ? "|" : "").append(r.getRingToneRule() + " " + r.getRingToneName() + " " + r.isBlueCodeRingEnable());
        return s.toString();
    }
}
