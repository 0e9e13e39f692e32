/*
 * Drives the settings activity and the screens it opens under Robolectric while an AppHost keeps
 * the service running. Helpers write a BIZ INI into the app's files directory and parse it. Other
 * helpers find list fragments by their class-name tag and tap rows, returning any activity the tap
 * started. The tests check single- and two-pane navigation, the account and proxy lists built from
 * the INI, saving the license URL in the hidden settings, the portal URL built from user, password
 * and proxy, and that exit stops the service.
 */
package com.alnevex.bizrtc.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.bizrtc.AppHost;
import com.alnevex.bizrtc.BizOTAReceiver;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.About;
import com.alnevex.bizrtc.gui.AccountListing;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.license.License;
import com.alnevex.bizrtc.gui.license.LicenseActivationProcess;
import com.alnevex.bizrtc.network.NetWorkSettingActivity;
import com.alnevex.bizrtc.service.BizRTCService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

/**
 * The settings screen with the service running: its rows, the account list, the proxy list of a
 * BIZ INI, the hidden settings and the enterprise feature portal.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Minimal account section with user 1001, domain biz.test and password pw; the list rows show
     * the domain, and the portal URL tests expect the user and password as usrname and pssword.
     */
    private static final String USER = "[BIZFMS]\nSipUserName=1001\nDomain=biz.test\nPassword=pw\n";
    /**
     * Adds a main proxy on port 5080 and two extra proxies, and only the second has its own domain
     * and transport. The first therefore shows the account domain and the UDP label in the proxy
     * list, and index 1 in GUIController.currentProxyIndex_ selects p2.test:5072.
     */
    private static final String TWO_PROXIES = USER + "Proxy=sip.test:5080\nMultiProxy=1\nProxy_1=p1.test:5071\n"
            + "Proxy_2=p2.test:5072\nProxy_2_Domain=two.test\nProxy_2_SIPTransport=2\n";

    /**
     * Running app host for the current test; every test reads engine and account state through it,
     * so setUp starts it last and tearDown stops it first.
     */
    private AppHost host;

    @Before
    public void setUp()
    {
        // Static fields are set before the host starts, so each test begins with no proxy in use,
        // activation not clicked and the About page as the detail page that the two-pane test
        // expects.
        GUIController.currentProxyIndex_ = -1;
        LicenseActivationProcess.isActivateClicked_ = false;
        SettingsActivity.FragmentDisplayflag = SettingsActivity.ABOUT_FRAGMENT_FLAG;
        host = AppHost.start();
    }

    @After
    public void tearDown()
    {
        host.stop();
        // The proxy index is reset again after the host stops, since several tests set it
        // directly.
        GUIController.currentProxyIndex_ = -1;
    }

    private static void applyBiz(String ini) throws Exception
    {
        // The INI is written to the app's files directory and parsed from that path; the test
        // fails at once if parsing returns false, so every caller starts with the settings
        // applied.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.ini");
        try (FileWriter out = new FileWriter(file))
        {
            out.write(ini);
        }
        assertTrue(BizOTAReceiver.parseBIZINI(file.getPath(), ""));
    }

    private static ListView list(Activity activity, Class<?> fragment)
    {
        // Fragments are looked up by their class name used as tag; a missing fragment gives a
        // NullPointerException rather than a failed assertion.
        return ((ListFragment) activity.getFragmentManager().findFragmentByTag(fragment.getName())).getListView();
    }

    private static Intent tap(Activity activity, Class<?> fragment, int row)
    {
        ListView list = list(activity, fragment);
        // Passes the row's visible child, its position and the row number as id. Idling the main
        // looper lets the click's fragment transaction or startActivity finish before the started
        // intent is read, which is null when the tap only swapped fragments.
        list.performItemClick(list.getChildAt(row), row, row);
        AppHost.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Class<?> pane(Activity activity, int id)
    {
        // Class of the fragment currently in the container with the given id.
        return activity.getFragmentManager().findFragmentById(id).getClass();
    }

    @Test
    public void rowsOpenTheirPagesInOnePane()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Class<?>[] pages = {AccountListing.class, License.class, About.class};
        // Rows 0 to 2 replace the list in the same container and go on the back stack; popping
        // brings the list back, so the next row is tapped on the list again.
        for (int row = 0; row < pages.length; row++)
        {
            tap(settings, SettingsListFragment.class, row);
            assertEquals(pages[row], pane(settings, R.id.fragment_settings));
            assertTrue(settings.getFragmentManager().popBackStackImmediate());
            assertEquals(SettingsListFragment.class, pane(settings, R.id.fragment_settings));
        }
        // Rows 3 and 4 start activities instead of fragments: the feature portal and the network
        // screen.
        assertEquals(FeatureSettingsUtility.class.getName(), tap(settings, SettingsListFragment.class, 3).getComponent().getClassName());
        assertEquals(NetWorkSettingActivity.class.getName(), tap(settings, SettingsListFragment.class, 4).getComponent().getClassName());

        // A long press on the third row, which otherwise opens About, starts the hidden settings.
        list(settings, SettingsListFragment.class).getChildAt(2).performLongClick();
        assertEquals(HiddenSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void rowsOpenTheirPagesBesideTheListInTwoPanes()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // On a sw600dp screen the detail container is filled at start with About, from the display
        // flag set in setUp.
        assertEquals(About.class, pane(settings, R.id.fragment_account_list));

        tap(settings, SettingsListFragment.class, 0);
        assertEquals(AccountListing.class, pane(settings, R.id.fragment_account_list));
        tap(settings, SettingsListFragment.class, 1);
        assertEquals(License.class, pane(settings, R.id.fragment_account_list));
        assertEquals(SettingsListFragment.class, pane(settings, R.id.fragment_settings));
        // Detail pages replace each other beside the list without back stack entries, and the list
        // stays in its own container.
        assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void accountRowOpensProxyListOfThatAccount() throws Exception
    {
        applyBiz(TWO_PROXIES);
        // Marked as registered, so the account row's second line reads as online.
        NativeInterface.getObject().setRegistered(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, SettingsListFragment.class, 0);

        ListView accounts = list(settings, AccountListing.class);
        assertEquals("1001@biz.test", ((TextView) accounts.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("is online", ((TextView) accounts.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        // Tapping the account starts ProxyList with the active account's long value 1 as
        // AccountID.
        Intent proxies = tap(settings, AccountListing.class, 0);
        assertEquals(ProxyList.class.getName(), proxies.getComponent().getClassName());
        assertEquals(AccountInterface.getObject().getActiveAccount().getLongValues(1), proxies.getLongExtra("AccountID", -1));
    }

    private static PreferenceScreen openProxyList()
    {
        // ProxyList reads the account from the AccountID extra, so the intent carries the same
        // long value the account row passes.
        Intent intent = new Intent().putExtra("AccountID", AccountInterface.getObject().getActiveAccount().getLongValues(1));
        return Robolectric.buildActivity(ProxyList.class, intent).setup().get().getPreferenceScreen();
    }

    @Test
    public void proxyListShowsTheBizProxiesAndTheRegisteredOne() throws Exception
    {
        applyBiz(TWO_PROXIES);
        PreferenceScreen screen = openProxyList();
        // Not registered yet, so only the group of all proxies is shown; it holds Proxy_1 and
        // Proxy_2 but not the main Proxy entry.
        assertEquals(1, screen.getPreferenceCount());
        PreferenceGroup all = (PreferenceGroup) screen.getPreference(0);
        assertEquals(2, all.getPreferenceCount());
        assertEquals("Proxy 1:p1.test:5071<UDP>", all.getPreference(0).getTitle().toString());
        assertEquals("Domain: biz.test", all.getPreference(0).getSummary().toString());
        assertEquals("Proxy 2:p2.test:5072<TLS>", all.getPreference(1).getTitle().toString());
        assertEquals("Domain: two.test", all.getPreference(1).getSummary().toString());

        // registered over the second proxy
        NativeInterface.getObject().setRegistered(true);
        // Index 1 picks the second listed proxy, and a second group titled Registered Proxy
        // appears holding just that proxy.
        GUIController.currentProxyIndex_ = 1;
        PreferenceGroup registered = (PreferenceGroup) openProxyList().getPreference(1);
        assertEquals("Registered Proxy", registered.getTitle().toString());
        assertEquals("Proxy 2:p2.test:5072<TLS>", registered.getPreference(0).getTitle().toString());
    }

    private static HiddenSettings saveHidden(String url)
    {
        HiddenSettings hidden = Robolectric.buildActivity(HiddenSettings.class).setup().get();
        ((EditText) hidden.findViewById(R.id.lincenseurl)).setText(url);
        hidden.findViewById(R.id.savehidden).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(hidden.isFinishing());
        return hidden;
    }

    @Test
    public void hiddenSettingsSavesAndClearsTheLicenseUrl()
    {
        // The entered URL lands in the active account's string value 107.
        saveHidden("https://license.test/check");
        assertEquals("https://license.test/check", AccountInterface.getObject().getActiveAccount().getStringValues(107));
        // An empty field stores an empty string, and a fresh activity then shows the field empty.
        HiddenSettings hidden = saveHidden("");
        assertEquals("", AccountInterface.getObject().getActiveAccount().getStringValues(107));
        assertEquals("", ((EditText) hidden.findViewById(R.id.lincenseurl)).getText().toString());
    }

    private static String portalUrl()
    {
        // The portal activity loads its URL into the WebView during setup, so the shadow's last
        // loaded URL is the one built from the INI.
        FeatureSettingsUtility portal = Robolectric.buildActivity(FeatureSettingsUtility.class).setup().get();
        return shadowOf((WebView) portal.findViewById(R.id.webBrowser)).getLastLoadedUrl();
    }

    @Test
    public void portalUrlFromTheWebPortalServer() throws Exception
    {
        // With HttpWebProxy set, the URL goes to that host's customer path, and umc_id is the port
        // of the main proxy, 5080.
        applyBiz(USER + "Proxy=sip.test:5080\n[Advanced]\nHttpWebProxy=portal.test\n");
        assertEquals("https://portal.test/customer/umc/userlogin?usrname=1001&pssword=pw&umc_id=5080", portalUrl());
    }

    @Test
    public void portalUrlFromTheWebPortalServerWithoutProxy() throws Exception
    {
        // Without any proxy, umc_id falls back to 5060.
        applyBiz(USER + "[Advanced]\nHttpWebProxy=portal.test\n");
        assertEquals("https://portal.test/customer/umc/userlogin?usrname=1001&pssword=pw&umc_id=5060", portalUrl());
    }

    @Test
    public void portalUrlFromTheProxy() throws Exception
    {
        // Without HttpWebProxy, the main proxy's host is used on port 8443 with the userlogin.jsp
        // path.
        applyBiz(USER + "Proxy=sip.test:5080\n");
        assertEquals("https://sip.test:8443/umc/userlogin.jsp?usrname=1001&pssword=pw&umc_id=5080", portalUrl());
    }

    @Test
    public void portalUrlCarriesReservedCharactersEncoded() throws Exception
    {
        // Worked example: password p&w#1% becomes p%26w%231%25, so &, # and % in the query are
        // percent-encoded.
        applyBiz(USER.replace("Password=pw", "Password=p&w#1%") + "Proxy=sip.test:5080\n");
        assertEquals("https://sip.test:8443/umc/userlogin.jsp?usrname=1001&pssword=p%26w%231%25&umc_id=5080", portalUrl());
    }

    @Test
    public void portalUrlFromTheProxyInUseOrElseTheAccountProxy() throws Exception
    {
        applyBiz(TWO_PROXIES);
        // With index 1, the second extra proxy, p2.test:5072, supplies both the host and umc_id.
        GUIController.currentProxyIndex_ = 1;
        assertEquals("https://p2.test:8443/umc/userlogin.jsp?usrname=1001&pssword=pw&umc_id=5072", portalUrl());
        // no proxy in use
        GUIController.currentProxyIndex_ = -1;
        // Index -1 falls back to the main proxy, sip.test:5080.
        assertEquals("https://sip.test:8443/umc/userlogin.jsp?usrname=1001&pssword=pw&umc_id=5080", portalUrl());
    }

    @Test
    public void exitStopsTheService()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The exit menu item is passed straight to the handler, which must stop BizRTCService and
        // finish the activity.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertEquals(BizRTCService.class.getName(), shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
