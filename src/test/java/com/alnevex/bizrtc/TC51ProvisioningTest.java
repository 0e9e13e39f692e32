/*
 * Runs TC51 provisioning against StandInServer, which serves a temporary folder on port 8443. Each
 * test seeds the account or answers the user prompt, starts AppHost, and waits until the INI's
 * display name shows up in slot 5 of the active account. The server's request log records the link
 * page, redirect and INI requests, and BizRTC.PROV_FILE holds the saved copy. setUp marks the
 * device as TC and clears the automatic-OTA and LDAP flags; tearDown stops the host when one was
 * started, stops the server and clears the TC flag.
 */
package com.alnevex.bizrtc;

import static com.alnevex.bizrtc.StandIn.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.TC51Prov;
import com.alnevex.bizrtc.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 * TC51 provisioning at the start of a TC device, from the OTA stand-in on 127.0.0.1:8443 (the
 * port TC51Prov uses): link page, redirect, INI download, applied to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class TC51ProvisioningTest
{
    /**
     * The waits look for DisplayName "Alice TC" in slot 5, so changing it here means changing
     * those waits.
     */
    private static final String INI = "[INIDetails]\nSipUserName=alice\nDomain=example.com\nDisplayName=Alice TC\n";
    /**
     * After a successful start the log holds this URL twice, both times answered 200.
     */
    private static final String INI_URL = "/ini/t1/alice.ini?sPort=8443";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;
    private AppHost host;
    private File ini;

    @Before
    public void setUp() throws Exception
    {
        // Written under ota/t1, which the redirect from /ota/t1/alice reaches, as the expected log
        // shows.
        ini = StandIn.write(data.getRoot(), "ota/t1/alice.ini", INI);
        server = new StandInServer(data.getRoot(), 8443);
        server.start();
        BizRTC.isDeviceTC = true;
        GUIController.isAutomaticOTASend_ = false;
        GUIController.isLDAPAuthDone_ = false;
    }

    @After
    public void tearDown()
    {
        if (host != null)
            host.stop();
        server.stop();
        BizRTC.isDeviceTC = false;
    }

    private void startAs(String user) throws Exception
    {
        // Slot 3 becomes us= and slot 13 becomes umc= in the first request.
        StandIn.setAccount(3, user, 4, "secret", 9, "127.0.0.1:5060", 13, "t1");
        host = AppHost.start();
        // waitUntil idles the main looper every 20 ms for up to 20 s, because the download and
        // apply come back through the main looper.
        StandIn.waitUntil("the INI applied", () -> "Alice TC".equals(account().getStringValues(5)));
    }

    @Test
    public void startProvisionsFromTheOTAServer() throws Exception
    {
        startAs("alice");

        assertEquals("example.com", account().getStringValues(7));
        assertEquals(INI, StandIn.read(BizRTC.PROV_FILE));
        // One start makes four requests: the link page, a 302 redirect, and the INI URL twice,
        // each answered 200.
        assertEquals(Arrays.asList("GET /d.jsp?ac=dn&umc=t1&us=alice&de=TC51 -> 200", "GET /ota/t1/alice -> 302",
                "GET " + INI_URL + " -> 200", "GET " + INI_URL + " -> 200"), server.getLog());
    }

    @Test
    public void unknownUserIsToldAndAskedAgain() throws Exception
    {
        // a TC device without a user asks for one (921)
        host = AppHost.start();
        // The prompt's view is a LinearLayout of four EditTexts. They are filled in the order of
        // the slots startAs sets: 3, 4, 9 and 13.
        StandIn.waitUntil("the user prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(prompt).getView();
        String[] answers = { "mallory", "secret", "127.0.0.1", "t1" };
        for (int i = 0; i < answers.length; i++)
            ((EditText) fields.getChildAt(i)).setText(answers[i]);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView message = (TextView) host.main.get().findViewById(R.id.mainMessage);
        // A 404 on the link page is shown with its code, and the prompt returns as a new dialog;
        // the server sees no other request.
        StandIn.waitUntil("the error text", () -> message.getText().toString().equals("provisioning failure. Error code :: 404"));
        StandIn.waitUntil("the prompt again", () -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("GET /d.jsp?ac=dn&umc=t1&us=mallory&de=TC51 -> 404"), server.getLog());
    }

    @Test
    public void failedDownloadIsFetchedInFullNextTime() throws Exception
    {
        // a folder stands where the INI is written, so the download fails after the 200
        File target = new File(BizRTC.PROV_FILE);
        // mkdirs turns PROV_FILE into a directory, so saving the downloaded INI fails.
        target.mkdirs();
        StandIn.setAccount(3, "alice", 4, "secret", 9, "127.0.0.1:5060", 13, "t1");
        host = AppHost.start();
        TextView message = (TextView) host.main.get().findViewById(R.id.mainMessage);
        StandIn.waitUntil("the download failure", () -> message.getText().toString().equals("provisioning download failure."));

        // Once the folder is gone, a new initTC51 must end with a full 200 for the INI rather than
        // a 304.
        target.delete();
        new TC51Prov().initTC51();
        StandIn.waitUntil("the INI applied", () -> "Alice TC".equals(account().getStringValues(5)));
        assertEquals("GET " + INI_URL + " -> 200", server.getLog().get(server.getLog().size() - 1));
    }

    @Test
    public void unchangedINIIsAnswered304AndKept() throws Exception
    {
        startAs("alice");
        // Changing slot 5 locally means the wait below can only succeed if the INI is applied
        // again.
        StandIn.setAccount(5, "changed here");

        new TC51Prov().initTC51();
        StandIn.waitUntil("the kept INI applied again", () -> "Alice TC".equals(account().getStringValues(5)));
        // The first start logged four requests, at indexes 0 to 3. The second run ends with a 304
        // at index 6, seven requests in all, and the saved file is unchanged.
        assertEquals("GET " + INI_URL + " -> 304", server.getLog().get(6));
        assertEquals(7, server.getLog().size());
        assertEquals(INI, StandIn.read(BizRTC.PROV_FILE));

        // a newer file on the server is downloaded again
        String newer = INI.replace("Alice TC", "Alice New");
        StandIn.write(data.getRoot(), "ota/t1/alice.ini", newer);
        // Moving the file's time 10 s later makes the server copy newer, so the next run downloads
        // it again instead of getting 304.
        ini.setLastModified(ini.lastModified() + 10000);
        new TC51Prov().initTC51();
        StandIn.waitUntil("the newer INI applied", () -> "Alice New".equals(account().getStringValues(5)));
        assertEquals(newer, StandIn.read(BizRTC.PROV_FILE));
    }
}
