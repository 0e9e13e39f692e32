/*
 * Keeps a local trial clock and activates the license over HTTP. initialize() records the
 * first-start time once in private preferences, and isTrialLeft() measures from it.
 * doLicenseProcess() runs requestActivation on a new thread: it picks the site tag and server,
 * calls the server and lets NativeInterface.checkLicense judge the answer. showState then runs on
 * the main thread. It stores the result text in licenseState_, refreshes an open License page and
 * opens LicenseAlert with the same text. The License page writes the static fields before it
 * starts a request.
 */
package com.alnevex.bizrtc.gui.license;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.http.HTTPRequestManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activates the license: it sends the activation request with the account's site tag to the
 * license server (the hidden license URL, slot 107, or else the activation server, slot 98) and
 * hands the answer to the engine, whose license check decides. The outcome is shown on the
 * License page and in LicenseAlert.
 */
public class LicenseActivationProcess
{
    /**
     * Set true by the License page when Activate is pressed.
     */
    public static boolean isActivateClicked_ = false;
    public static boolean isAutomaticReqSend_ = false;
    // a site tag given for activation that is not yet saved to the account
    public static String tempSiteKey_ = "";

    private static final String PREFERENCES = "license";
    private static final String FIRST_START = "firstStart";

    /**
     * Text of the last activation outcome. It starts as "Not activated" and only showState
     * replaces it.
     */
    private volatile String licenseState_ = "Not activated";

    /**
     * Keeps the time of the application's first start, from which the trial runs.
     */
    public void initialize()
    {
        SharedPreferences preferences = BizRTCContextProvider.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The contains() check makes the first value stick, so later calls never move the trial
        // start.
        if (!preferences.contains(FIRST_START))
        {
            preferences.edit().putLong(FIRST_START, System.currentTimeMillis()).commit();
        }
    }

    public boolean isTrialLeft()
    {
        SharedPreferences preferences = BizRTCContextProvider.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Without a stored start the default is about now, so elapsed is about 0 and the trial
        // counts as left.
        long firstStart = preferences.getLong(FIRST_START, System.currentTimeMillis());
        long elapsed = System.currentTimeMillis() - firstStart;
        // elapsed >= 0 rejects a clock set back before the first start. For example, a first start
        // of 1000 ms and a current time of 500 ms give elapsed -500, so the result is false.
        return elapsed >= 0 && elapsed < HTTPRequestManager.LOCAL_TRAIL_EXPIRE_HOURS * HTTPRequestManager.HOURS_MILIS_CONVERTER;
    }

    public void sendCommandToCore(int command)
    {
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("license command :: " + command);
        // The engine gets the command as text; command 3 becomes "License 3".
        NativeInterface.getObject().sendCommand("License " + command);
    }

    public String getLicenseState()
    {
        return licenseState_;
    }

    /**
     * Sends the activation request in the background; the outcome reaches the screens on the main
     * thread.
     */
    public void doLicenseProcess()
    {
        // The account is read on the calling thread before the worker starts, so the request uses
        // the account that was active when the request began.
        final Account account = AccountInterface.getObject().getActiveAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String state = requestActivation(account);
                // showState touches views and starts an activity, so it is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showState(state);
                    }
                });
            }
        }).start();
    }

    private String requestActivation(Account account)
    {
        // A typed tag that is blank after trimming falls back to slot 90; a non-blank typed tag is
        // sent untrimmed.
        String siteTag = tempSiteKey_.trim().length() > 0 ? tempSiteKey_ : account.getStringValues(90);
        String server = account.getStringValues(107);
        if (server.length() <= 0)
        {
            server = account.getStringValues(98);
        }
        // With both slots empty no request is made, and this refusal becomes the shown state.
        if (server.length() <= 0)
        {
            return "License refused: no license server is set";
        }
        HttpURLConnection connection = null;
        try
        {
            GUIController.byPassCertificate();
            // The site tag and the user from slot 3 are encoded and appended as query parameters,
            // after any query the server value already carries.
            String url = Uri.parse(server).buildUpon()
                    .appendQueryParameter("site", siteTag)
                    .appendQueryParameter("user", account.getStringValues(3))
                    .build().toString();
            // Only the server base is logged, not the query that holds the site tag and the user.
            if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("license request :: " + server);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect time is bounded; no read timeout is set.
            connection.setConnectTimeout(HTTPRequestManager.HTTP_TIME_OUT);
            int status = connection.getResponseCode();
            // A status below 400 reads the body, otherwise the error body. A null error stream
            // becomes an empty answer in read().
            String answer = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Activation needs both HTTP 200 and the engine accepting the body; any other status
            // is refused even when its body is readable.
            if (status == HttpURLConnection.HTTP_OK && NativeInterface.getObject().checkLicense(answer))
            {
                return "Activated";
            }
            // Status 403 with the body "expired" yields "License refused: expired". An empty body
            // yields just "License refused".
            return "License refused" + (answer.length() > 0 ? ": " + answer : "");
        }
        catch (Exception e)
        {
            if(RTCLogger.getLogger().isLogEnableFor(40000)) RTCLogger.getLogger().error("license request e :: " + e.toString());
            // Any exception, from URL parsing to reading the body, ends as this one message; the
            // details go only to the log.
            return "License refused: the license server cannot be reached";
        }
        finally
        {
            if (connection != null)
            {
                // Runs on every path out of the try, including the returns after a response.
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end into memory and closes it, or gives "" for null. The bytes are
     * decoded as UTF-8 and trimmed.
     */
    private static String read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null)
        {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, length);
            }
            in.close();
        }
        return out.toString("UTF-8").trim();
    }

    private void showState(String state)
    {
        // Set before refresh() so that the page reads the new text.
        licenseState_ = state;
        if (License.getInstance() != null)
        {
            License.getInstance().refresh();
        }
        Intent intent = new Intent(BizRTCContextProvider.getContext(), LicenseAlert.class);
        intent.putExtra(LicenseAlert.EXTRA_MESSAGE, state);
        // Needed because the alert is started from BizRTCContextProvider's context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BizRTCContextProvider.getContext().startActivity(intent);
    }
}
