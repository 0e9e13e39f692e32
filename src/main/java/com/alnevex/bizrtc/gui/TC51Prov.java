/*
 * Runs over-the-air provisioning for the active account. initTC51 reads the account's credentials
 * and proxy, and doProv fires a first HTTP request tagged OTA_REQUEST1. The main-looper handler
 * finds an anchor link in that response, and a background NetworkTask follows it to read a
 * Location header. That location is posted back to the handler, which downloads the provisioning
 * file as OTA_REQUEST2 and parses it. Failures show an error and either prompt the user or clear
 * GUIController.isAutomaticOTASend_, and a one-shot 24-hour timer can re-run the whole flow.
 */
package com.alnevex.bizrtc.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.http.HTTPData;
import com.alnevex.bizrtc.http.HTTPRequestManager;
import com.alnevex.bizrtc.uMobilityOTAReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TC51Prov {
    ////Constants
    private static final int OTA_HTTP_PORT = 8080;
    private static final int OTA_HTTPS_PORT = 8443;
    public static final int OTA_REQUEST1 = 1;
    public static final int OTA_REQUEST2 = 2;
    private static final int INNER_OTA_DOWNLOAD_SUCCESS = 11;
    private static final int INNER_OTA_DOWNLOAD_FAILURE = 12;

    /**
     * Host with any scheme stripped, written by doProv and read later by NetworkTask to open the
     * second connection; it is shared state, so a new doProv call replaces it for any task still
     * pending.
     */
    private String proxyIP_ = "";
    /**
     * Reset to 8080 on every doProv call and raised to 8443 there; NetworkTask passes it on as a
     * string.
     */
    private int proxyPort_ = OTA_HTTP_PORT;
    private String userID_ = "";
    private String tenant_ = "";

    /**
     * The timer and its task are created together by addProvisioningTimer and cleared together by
     * removeProvisioningTimer.
     */
    Timer provisioningTimer_;
    ProvisioningTimerTask provisiongTimerTask_;

    /**
     * Set in the constructor because inside the anonymous Handler below `this` means the Handler,
     * so the outer instance has to be reached through this field when it is passed as
     * moduleObject_.
     */
    TC51Prov thisObj = null;

    /**
     * Bound to the main looper, so every response, and every follow-up request, is handled on the
     * UI thread whichever thread posted it.
     */
    private Handler tcHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Result of fireHTTPRequest; handleHTTPResponse decides what to do from the
                // TC51Data tag in voidData_.
                case HTTPRequestManager.HTTP_SUCCESS: { // HTTP request response
                    handleHTTPResponse((HTTPData) msg.obj);
                }
                break;
                case HTTPRequestManager.HTTP_DOWNLOAD_FAIL: {
                    // A user-started run gets the prompt dialog; an automatic run only clears the
                    // flag, so the next failure after that prompts.
                    showProvError("provisioning download failure.");
                    if (!GUIController.isAutomaticOTASend_) {
                        showTCUserPromptDialog();
                    } else {
                        GUIController.isAutomaticOTASend_ = false;
                    }
                }
                break;
                case HTTPRequestManager.HTTP_DOWNLOAD_SUCCESS: { // HTTP file download response
                    handleHTTPDownloadResponse((HTTPData) msg.obj);
                }
                break;
                // msg.obj is the Location URL found by NetworkTask; an empty string starts
                // nothing. The file download is tagged OTA_REQUEST2 so handleHTTPDownloadResponse
                // will parse it.
                case INNER_OTA_DOWNLOAD_SUCCESS: {
                    String url = (String) msg.obj;
                    if (url.length() > 0) {
                        HTTPRequestManager hRM = new HTTPRequestManager();
                        HTTPData threadData = new HTTPData();
                        TC51Data tcData = new TC51Data();
                        tcData.requestType_ = OTA_REQUEST2;
                        threadData.url_ = url;
                        threadData.module_ = 0;
                        threadData.moduleObject_ = thisObj;
                        threadData.localPath_ = BizRTC.PROV_FILE;
                        threadData.voidData_ = tcData;
                        hRM.downloadHTTPFileRequest(threadData);
                    }
                }
                break;
                // Posted by NetworkTask when no Location could be read; handled the same way as a
                // download failure.
                case INNER_OTA_DOWNLOAD_FAILURE: {
                    showProvError("provisioning failure while retriving OTA link");
                    if (!GUIController.isAutomaticOTASend_) {
                        showTCUserPromptDialog();
                    } else {
                        GUIController.isAutomaticOTASend_ = false;
                    }
                }
                break;
            }
        }
    };

    public TC51Prov() {
        thisObj = this;
    }

    /**
     * Does nothing without an active account. Empty credentials set an account value and prompt
     * the user; credentials without a proxy go straight to the license process. Otherwise the run
     * is marked automatic and provisioning starts.
     */
    public void initTC51() {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("==");
        }
        final AccountInterface accountInterface = AccountInterface.getObject();
        Account account = accountInterface.getActiveAccount();
        if (account != null) {
            String userName = account.getStringValues(3);
            String password = account.getStringValues(4);
            String proxy = account.getStringValues(9);
            if (userName.length() > 0 && password.length() > 0) {
                if (proxy.length() > 0) {
                    GUIController.isAutomaticOTASend_ = true;
                    String domain = account.getStringValues(7);
                    String appid = account.getStringValues(13);
                    String licenseKey = account.getStringValues(90);
                    // Drops everything from the first colon, e.g. "prov.example:5060" becomes
                    // "prov.example", so doProv can add its own port.
                    int seperator = proxy.indexOf(":");
                    if (-1 != seperator) {
                        proxy = proxy.substring(0, seperator);
                    }
                    if (appid == null) {
                        appid = "";
                    }
                    appid = appid.trim();
                    doProv(userName, domain, proxy, appid);
                    // Runs right after doProv returns; the provisioning request has only been
                    // started at this point, not finished.
                    if(licenseKey != null && licenseKey.trim().length() > 0) {
                        GUIController.licenseProcess_.sendCommandToCore(2011);
                    }
                } else {
                    GUIController.initiateLicenseProcess();
                }
            } else {
                account.setINTValues(32, 40);
                accountInterface.updateAccount(account);
                showTCUserPromptDialog();
            }
        }
    }

    public void doProv(String userId, String pwd, String ip, String tenantId) {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("==");
        }
        if (!GUIController.isLDAPAuthDone_) {
            addProvisioningTimer();
        }
        proxyPort_ = OTA_HTTP_PORT;
        if (BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.N) {
            proxyPort_ = OTA_HTTPS_PORT;
        }
        int index = ip.indexOf("//");
        String proxyIP = ip;
        // index > 0 requires a scheme before "//"; a bare host is kept whole as proxyIP.
        if (index > 0) {
            proxyIP = ip.substring(index + 2);
            if (ip.startsWith("https")) {
                proxyPort_ = OTA_HTTPS_PORT;
            }
        }
        proxyIP_ = proxyIP;
        userID_ = userId;
        tenant_ = tenantId;
        String url = ip + ":" + proxyPort_ + "/d.jsp?ac=dn&umc=" + tenant_ + "&us=" + userID_ + "&de=" + "TC51";
        url = editUrl(url);
        if (isValidHTTPURL(url)) {
            HTTPRequestManager hRM = new HTTPRequestManager();
            HTTPData threadData = new HTTPData();
            TC51Data tcData = new TC51Data();
            tcData.requestType_ = OTA_REQUEST1;
            threadData.url_ = url;
            threadData.module_ = 0;
            threadData.moduleObject_ = thisObj;
            threadData.voidData_ = tcData;
            hRM.fireHTTPRequest(threadData);
        }
    }

    /**
     * Only OTA_REQUEST1 responses lead anywhere; OTA_REQUEST2 results come back through the
     * download path instead.
     */
    private void handleHTTPResponse(HTTPData threadData) {
        if (threadData != null) {
            TC51Data tcData = (TC51Data) threadData.voidData_;
            if (tcData != null) {
                switch (tcData.requestType_) {
                    case OTA_REQUEST1: {
                        if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                            RTCLogger.getLogger().info("OTA_REQUEST1 response code :: " + threadData.statusCode_);
                        }
                        // A statusCode_ of -1 is reported as a connection error, and any other
                        // non-200 code by its number, e.g. 404 gives "provisioning failure. Error
                        // code :: 404".
                        if (threadData.statusCode_ != HttpURLConnection.HTTP_OK) {
                            String offlineMsg = "provisioning failure. ";
                            offlineMsg += ((-1 == threadData.statusCode_) ? "Connection error" : "Error code :: " + threadData.statusCode_);
                            showProvError(offlineMsg);
                            if (!GUIController.isAutomaticOTASend_) {
                                showTCUserPromptDialog();
                            } else {
                                GUIController.isAutomaticOTASend_ = false;
                            }
                        } else {
                            HandleOTA1Response(threadData.response_);
                        }
                    }
                    break;
                    case OTA_REQUEST2: {

                    }
                    break;
                    default: {
                        if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                            RTCLogger.getLogger().info("Invalid request type ");
                        }
                    }
                    break;
                }
            } else {
                if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                    RTCLogger.getLogger().info("No response ");
                }
            }
        } else {
            if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                RTCLogger.getLogger().info("No TC data from response ");
            }
        }
    }

    /**
     * If decoding fails the response stays empty, and no link is followed.
     */
    private void HandleOTA1Response(ByteArrayOutputStream stream) {
        String response = "";
        try {
            response = stream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (RTCLogger.getLogger().isLogEnableFor(20000)) {
            RTCLogger.getLogger().info("Response :: " + response);
        }
        if (response.contains("a href")) {
            String tempStr = response.substring(response.indexOf("<a href"));
            // skip the "<a href=" prefix up to the closing '>'
            tempStr = tempStr.substring(8, tempStr.indexOf(">")).trim();
            if (tempStr.length() > 0) {
                // The link is followed in an AsyncTask because readAndRequestOTA1InnerContent does
                // blocking network I/O, which cannot run here on the main thread.
                NetworkTask getObj = new NetworkTask();
                getObj.setURL(tempStr);
                getObj.execute();
            }
        }
    }

    /**
     * Runs on NetworkTask's background thread and returns "" on any failure, which the caller
     * reports as INNER_OTA_DOWNLOAD_FAILURE. On API level N and above it uses HttpURLConnection;
     * below that it writes a raw HTTP request over a socket.
     */
    private String readAndRequestOTA1InnerContent(String host, String port, String url) {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("ipAddress :: " + host + "port :: " + port + "url :: " + url);
        }
        String location = "";
        if (BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.N) {
            url = host + ":" + port + url;
            url = editUrl(url);
            HttpURLConnection conn = null;
            try {
                if (RTCLogger.getLogger().isLogEnableFor(10000)) {
                    RTCLogger.getLogger().debug("trying url ..... " + url);
                }
                conn = (HttpURLConnection) (new URL(url).openConnection());
                // Redirects are turned off so the server's Location header can be read instead of
                // being followed.
                conn.setInstanceFollowRedirects(false);
                int statusCode = conn.getResponseCode();
                if (RTCLogger.getLogger().isLogEnableFor(10000)) {
                    RTCLogger.getLogger().debug(" status code ::::: " + statusCode);
                }
                if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_OK) {
                    // Taken on 302 or 200; the header value is rewritten by updateForSecureOTA
                    // before it is returned.
                    Uri uri = updateForSecureOTA(Uri.parse(conn.getHeaderField("Location")));
                    location = uri.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            String responseStr = "";
            int proxyPort = OTA_HTTP_PORT;
            try {
                proxyPort = Integer.parseInt(port);
            } catch (Exception e) {
            }

            try (Socket s = new Socket(host, proxyPort)) {
                // Without this four-second timeout, readLine could block forever on a server that
                // keeps the keep-alive connection open.
                s.setSoTimeout(4000);
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                out.writeBytes(getOTA1Content(host, port, url));
                while (true) {
                    responseStr = in.readLine();
                    if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                        RTCLogger.getLogger().info("== :: " + responseStr);
                    }
                    if (responseStr != null && responseStr.startsWith("Location")) {
                        String sub = responseStr.substring(10);
                        if (proxyPort == OTA_HTTP_PORT) {
                            location = sub.replaceAll("umobility://", "http://");
                        } else {
                            location = sub.replaceAll("umobility://", "https://");
                        }
                        break;
                    } else if (responseStr == null) {
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (RTCLogger.getLogger().isLogEnableFor(20000)) {
            RTCLogger.getLogger().info("<< :: " + location);
        }
        return location;
    }

    /**
     * setURL must be called before execute; an empty URL posts nothing to the handler.
     */
    private class NetworkTask extends AsyncTask<Void, Void, Void> {
        private String url_;

        public void setURL(String str) {
            url_ = str;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            if (url_.length() > 0) {
                String locUrl = readAndRequestOTA1InnerContent(proxyIP_, String.valueOf(proxyPort_),
                        url_);
                // Starts as a failure message and is switched to success only when a non-empty
                // location came back, so the handler always gets exactly one outcome.
                Message msg = Message.obtain();
                msg.what = INNER_OTA_DOWNLOAD_FAILURE;
                if (locUrl.length() > 0) {
                    msg.what = INNER_OTA_DOWNLOAD_SUCCESS;
                    msg.obj = locUrl;
                }
                postMessage(msg);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Matches "sPort" without regard to case but returns the exact spelling, because
     * getQueryParameter is case-sensitive; returns "" when there is no such parameter.
     */
    private String getSecurePortQueryParameterName(Uri locationUri) {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug(">> " + locationUri.toString());
        }
        String parameterName = "";
        Set<String> set = locationUri.getQueryParameterNames();
        for (String name : set) {
            if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                RTCLogger.getLogger().info("Parameter Name :: " + name);
            }
            if (name.equalsIgnoreCase("sPort")) {
                parameterName = name;
                break;
            }
        }
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug(">> " + parameterName);
        }
        return parameterName;
    }

    private Uri updateForSecureOTA(Uri locationUri) {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("== " + locationUri.toString());
        }
        StringBuilder builder = new StringBuilder();
        try {
            String parameter_name = getSecurePortQueryParameterName(locationUri);
            if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                RTCLogger.getLogger().info("Parameter Name :: " + parameter_name);
            }
            if (parameter_name.length() > 0) {
                builder.append("https://");
                builder.append(locationUri.getHost());
                String sport = locationUri.getQueryParameter(parameter_name);
                if (!FieldValidator.isValidPort(sport))
                    sport = null;
                if (sport != null) {
                    builder.append(":");
                    builder.append(sport);
                } else if (-1 != locationUri.getPort()) {
                    builder.append(":");
                    builder.append(locationUri.getPort());
                }
                if (locationUri.getPath() != null)
                    builder.append(locationUri.getPath());
                if (locationUri.getQuery() != null) {
                    builder.append("?");
                    builder.append(locationUri.getQuery());
                }
            } else {
                builder.append("http");
                builder.append(":");
                builder.append(locationUri.getSchemeSpecificPart());
            }
            if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                RTCLogger.getLogger().info("URI String :: " + builder);
            }

        } catch (Exception e) {
            if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                RTCLogger.getLogger().info("Exception in Update URI for secure OTA e :: " + e.toString());
            }
        }
        return Uri.parse(builder.toString());
    }

    /**
     * Builds the raw request text for the socket path: each header ends in CRLF and a final blank
     * line ends the header block. url is the path taken from the anchor.
     */
    private static String getOTA1Content(String ip, String port, String url) {
        StringBuffer response = new StringBuffer("");
        response.append("GET " + url + " HTTP/1.1" + "\r\n");
        response.append("Host: " + ip + ":" + port + "\r\n");
        response.append("User-Agent: " + "Mozilla/5.0\r\n");
        response.append("Accept: " + "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
        response.append("Accept-Language: " + "en-us,en;q=0.8,ko-kp;q=0.5,ko-kr;q=0.3" + "\r\n");
        response.append("Accept-Encoding: " + "gzip,deflate" + "\r\n");
        response.append("Accept-Charset: " + "ISO-8859-1,utf-8;q=0.7,*;q=0.7" + "\r\n");
        response.append("Keep-Alive: " + "115" + "\r\n");
        response.append("Connection: " + "keep-alive" + "\r\n");
        response.append("Cookie: " + "JSESSIONID=00000000000000000000000000000000" + "\r\n");
        response.append("\r\n");
        return response.toString();
    }

    /**
     * Tag carried in HTTPData.voidData_ so that responses can be matched to the provisioning step
     * that started them.
     */
    public class TC51Data {
        public int requestType_;
    }

    /**
     * Acts only on OTA_REQUEST2 downloads; the provisioning file is parsed first, then the
     * ringtone data and the personal contact check are run.
     */
    private void handleHTTPDownloadResponse(HTTPData threadData) {
        if (threadData != null) {
            TC51Data tcData = (TC51Data) threadData.voidData_;
            if (tcData != null) {
                if (tcData.requestType_ == OTA_REQUEST2) {
                    uMobilityOTAReceiver.parseuMobilityINI(BizRTC.PROV_FILE, "", BizRTC.isDeviceTC);
                    if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                        RTCLogger.getLogger().info("UPDATING RINGTONE DATA");
                    }
                    GUIController.sendCustomRingtoneDataToCore();
                    GUIController.checkPersonalContactIMPL();
                    try {
                        File file = new File(BizRTC.PROV_FILE);
                        file.exists();
                    } catch (Exception ex) {
                        ex.toString();
                    }
                }
            }
        }
    }

    /**
     * Public so that NetworkTask can hand its result from the background thread to the main-looper
     * handler.
     */
    public void postMessage(Message msg) {
        tcHandler.sendMessage(msg);
    }

    /**
     * Sent to MainActivity as message 8; when no activity instance exists, the error is not shown.
     */
    private void showProvError(String msg) {
        Message m = Message.obtain();
        m.what = 8;
        m.obj = msg;
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().sendData(m);
        }
    }

    public void showTCUserPromptDialog() {
        UITask uTask = new UITask();
        uTask.execute();
    }

    /**
     * Sleeps one second per attempt, up to five times, until MainActivity exists and is not
     * paused; it goes ahead anyway after the fifth attempt. Nothing is shown while guiLines_ is
     * non-empty.
     */
    private class UITask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            int attemp = 0;
            int maxTime = 5;
            while (maxTime > attemp) {
                if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                    RTCLogger.getLogger().info("attempt = " + attemp);
                }
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                    if (RTCLogger.getLogger().isLogEnableFor(40000)) {
                        RTCLogger.getLogger().error("Force Stop Application e :: " + e.toString());
                    }
                }
                attemp++;
                if (null == MainActivity.getInstance() || MainActivity.getInstance().isPause()) {
                    continue;
                } else {
                    break;
                }
            }
            if (GUIController.guiLines_.isEmpty()) {
                if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                    RTCLogger.getLogger().info("PROMPT_USER");
                }
                if (MainActivity.getInstance() != null) {
                    Message msg = Message.obtain();
                    msg.what = 921;
                    msg.arg1 = 1;
                    MainActivity.getInstance().sendData(msg);
                } else {
                    if (RTCLogger.getLogger().isLogEnableFor(20000)) {
                        RTCLogger.getLogger().info("inflate activity PROMPT_USER ");
                    }
                    // No activity is running, so one is started with the prompt extras.
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                    // that is not an Activity.
                    Intent intent = new Intent(BizRTCContextProvider.getContext(), MainActivity.class);
                    intent.putExtra("PROMPT_TC51_USER", true);
                    intent.putExtra("IS_FAIL", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BizRTCContextProvider.getContext().startActivity(intent);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

        }
    }


    private String editUrl(String url) {
        if (null != url && !url.startsWith("http://") && !url.startsWith("https://")) {
            if (BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.P)
                url = "https://" + url;
            else
                url = "http://" + url;
        }
        return url;
    }

    /**
     * Accepts only http or https URLs, checked after trimming; null gives false.
     */
    private boolean isValidHTTPURL(String url) {
        boolean isValidURL = false;
        if (null != url) {
            String temp = url.trim();
            if (temp.startsWith("http://") || temp.startsWith("https://"))
                isValidURL = true;
        }
        return isValidURL;
    }

    /**
     * Any earlier timer is removed first, so at most one is pending. The delay is 24 × 60 × 60 ×
     * 1000 = 86,400,000 ms, and the task runs once.
     */
    private void addProvisioningTimer() {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("==");
        }
        removeProvisioningTimer();
        provisioningTimer_ = new Timer();
        provisiongTimerTask_ = new ProvisioningTimerTask();
        long time = 24 * 60 * 60 * 1000;
        provisioningTimer_.schedule(provisiongTimerTask_, time);
    }

    private class ProvisioningTimerTask extends TimerTask {
        @Override
        public void run() {
            if (RTCLogger.getLogger().isLogEnableFor(10000)) {
                RTCLogger.getLogger().debug("==");
            }
            removeProvisioningTimer();
            if (GUIController.guiLines_.isEmpty()) {
                initTC51();
            } else {
                GUIController.isWaitingForProvToDone_ = true;
            }
        }
    }

    /**
     * Can be called when nothing is scheduled. The timer is cancelled and purged, and the task is
     * also cancelled in case it was already taken from the timer.
     */
    public void removeProvisioningTimer() {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("==");
        }
        if (provisioningTimer_ != null) {
            provisioningTimer_.cancel();
            provisioningTimer_.purge();
            provisioningTimer_ = null;
        }

        if (provisiongTimerTask_ != null) {
            provisiongTimerTask_.cancel();
            provisiongTimerTask_ = null;
        }
    }

}
