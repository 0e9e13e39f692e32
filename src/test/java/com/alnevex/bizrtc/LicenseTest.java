/*
 * Checks license activation against a StandInServer whose /license answers 403 in two ways: once
 * from a provisioning INI broadcast, and once from a site tag typed on the Settings License page.
 * Requests arrive off the test thread, so each step waits until the server's request log holds the
 * expected number of matching lines. setUp clears static fields of GUIController and
 * LicenseActivationProcess, so one test's activation state cannot leak into the next.
 */
package com.alnevex.bizrtc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.license.License;
import com.alnevex.bizrtc.gui.license.LicenseActivationProcess;
import com.alnevex.bizrtc.gui.settings.SettingsActivity;
import com.alnevex.bizrtc.gui.settings.SettingsListFragment;
import com.alnevex.bizrtc.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A uMobility INI with a site tag starts the license activation; the license stand-in refuses
 * it and Settings > License shows the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest
{
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Rooted at the empty temporary folder; the INI written there later is served from the same
     * root.
     */
    private StandInServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception
    {
        server = new StandInServer(data.getRoot(), 0);
        server.start();
        // These statics outlive a single test, and a stale site key or activate flag would change
        // which request is sent.
        GUIController.isProvisioninngOverURL_ = false;
        LicenseActivationProcess.tempSiteKey_ = "";
        LicenseActivationProcess.isActivateClicked_ = false;
    }

    @After
    public void tearDown()
    {
        host.stop();
        server.stop();
    }

    private long licenseRequests()
    {
        // Only an exact line counts, so a request with another site, another user or another
        // status leaves the count unchanged.
        return server.getLog().stream().filter(line -> line.equals("GET /license?site=SITE42&user=bob -> 403")).count();
    }

    @Test
    public void siteTagFromINIIsSentAndRefused() throws Exception
    {
        host = AppHost.start();
        // The INI gives user bob, domain example.com, site tag SITE42 and the local license URL.
        // OTAReceiver is sent the file's path in the broadcast extra.
        File ini = StandIn.write(data.getRoot(), "bob.ini", "[INIDetails]\nSipUserName=bob\nDomain=example.com\nSiteTag=SITE42\n"
                + "ActivationServerURI=https://127.0.0.1:" + server.getPort() + "/license\n");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(OTAReceiver.ACTION_PROVISIONING_FILE).putExtra(OTAReceiver.EXTRA_PATH, ini.getPath()));
        StandIn.waitUntil("the license request", () -> licenseRequests() == 1);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListFragment list = (ListFragment) settings.getFragmentManager().findFragmentByTag(SettingsListFragment.class.getName());
        // Position 1 of the settings list opens the License fragment, added under its class name
        // as tag.
        list.getListView().performItemClick(null, 1, 1);
        // Idling commits the fragment transaction; before that, findFragmentByTag would return
        // null.
        AppHost.idle();
        License page = (License) settings.getFragmentManager().findFragmentByTag(License.class.getName());
        TextView state = (TextView) page.getView().findViewById(R.id.licenseState);
        // The expected page text joins the site tag line with the refusal message the server
        // returned.
        String refused = "Site tag: SITE42\nLicense refused: No license for site SITE42";
        StandIn.waitUntil("the refusal shown", () -> state.getText().toString().equals(refused));
        // The license process also passes "License 2012" to the engine; this asserts that the
        // command reached the engine's command list.
        assertTrue(NativeInterface.getObject().getCommands().contains("License 2012"));

        // asking again from the page is refused the same way
        page.getView().findViewById(R.id.licenseActivate).performClick();
        // The Activate button sends the same request again, so the count reaches 2.
        StandIn.waitUntil("the second request", () -> licenseRequests() == 2);
    }

    @Test
    public void clockBeforeFirstStartAndTypedSiteTag() throws Exception
    {
        // This test starts without an INI, so the site tag comes only from the page.
        host = AppHost.start();
        // the clock set back before the first start leaves no trial
        RuntimeEnvironment.getApplication().getSharedPreferences("license", 0).edit().putLong("firstStart", System.currentTimeMillis() + 60000).commit();
        // A firstStart stored one minute in the future stands for a clock set back before the
        // first start, and isTrialLeft reports no trial.
        assertFalse(GUIController.licenseProcess_.isTrialLeft());

        // a site tag typed on the License page reaches the license server, which refuses it
        StandIn.setAccount(3, "bob", 98, "https://127.0.0.1:" + server.getPort() + "/license");
        // The account was just set with user bob in slot 3 and the license URL in slot 98. That is
        // why the typed tag's request matches the same log line as the INI path does.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListFragment) settings.getFragmentManager().findFragmentByTag(SettingsListFragment.class.getName())).getListView().performItemClick(null, 1, 1);
        AppHost.idle();
        View page = settings.getFragmentManager().findFragmentByTag(License.class.getName()).getView();
        ((EditText) page.findViewById(R.id.licenseSiteTag)).setText("SITE42");
        page.findViewById(R.id.licenseActivate).performClick();
        // The tag typed in licenseSiteTag, not one from a file, produces this first request.
        StandIn.waitUntil("the typed site tag's request", () -> licenseRequests() == 1);
    }
}
