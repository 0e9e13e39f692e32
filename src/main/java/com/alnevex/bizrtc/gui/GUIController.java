/*
 * Engine reports come in through handleEvent on any thread and are posted to the main looper.
 * There, onEngineEvent turns them into notification changes, the foreground call service and the
 * registered proxy index. Commands go to the engine as text through NativeInterface.sendCommand,
 * for example "MakeCall 100". initialize creates the BizNotification that onEngineEvent needs, and
 * uninitialize clears it, after which reports still queued are dropped. The personal contact list
 * is shared static state, read and changed through synchronized static methods.
 */
package com.alnevex.bizrtc.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.contacts.ContactActivity2;
import com.alnevex.bizrtc.gui.contacts.ContactsPeople;
import com.alnevex.bizrtc.gui.contacts.PhoneData;
import com.alnevex.bizrtc.gui.contacts.uMobilityPersonalContactsFetch;
import com.alnevex.bizrtc.gui.dialplan.DialPlan;
import com.alnevex.bizrtc.gui.license.LicenseActivationProcess;
import com.alnevex.bizrtc.http.byPassHttpsCert;
import com.alnevex.bizrtc.gui.settings.SettingsActivity;
import com.alnevex.bizrtc.network.NetworkListener;
import com.alnevex.bizrtc.service.BizRTCService;
import com.alnevex.bizrtc.service.CallForegroundService;
import com.alnevex.bizrtc.service.ServiceManager;
import com.alnevex.bizrtc.utility.INIFile;

import java.util.ArrayList;

/**
 * Joins the screens to the native engine: it hands the active account, calls and commands to
 * the engine, keeps the state the screens share (personal contacts, transfer, provisioning and
 * license flags) and owns the notifications. Created and initialized by BizRTCService.
 * <p>
 * The engine reports to it through handleEvent, with BizNotification's state codes (and the three
 * below): REGISTERED (data: the index of the proxy registered through), NOT_REGISTERED (the
 * reason), the call states INCOMING_CALL, CALL_PROCEEDING, IN_CALL, ON_HOLD and ENSIP_CALL (the
 * caller text; a call state with null data says that the call ended), MISSED_CALL (the number),
 * VOICE_MAIL (the count), FIX_LAMP_STATUS (the lamp string), WIFI_DISCONNECTED, WIFI_RECONNECTED
 * and DND_PERMISSION (no data).
 */
public class GUIController
{
    private static final String SECTION_NAME_DIALPLAN = "DialPlan";
    /**
     * These codes are handled in onEngineEvent alongside BizNotification's own state codes.
     */
    public static final int WIFI_DISCONNECTED = 18;
    public static final int WIFI_RECONNECTED = 19;
    public static final int DND_PERMISSION = 20;

    public static boolean isAutomaticOTASend_ = false;
    public static boolean isWaitingForProvToDone_ = false;
    public static boolean isLDAPAuthDone_ = false;
    public static boolean isProvisioninngOverURL_ = false;
    public static boolean displayPersonalContacts = false;
    // index into the account's proxy list of the proxy the engine registered through, -1 for none
    public static int currentProxyIndex_ = -1;
    // the calls in progress
    public static final ArrayList<String> guiLines_ = new ArrayList<String>();
    /**
     * The synchronized static methods below lock on the class while they read or change this list.
     */
    public static final ArrayList<ContactsPeople> personalContacts_ = new ArrayList<ContactsPeople>();
    /**
     * One instance is shared by initialize and initiateLicenseProcess.
     */
    public static final LicenseActivationProcess licenseProcess_ = new LicenseActivationProcess();
    // set while a call is being transferred: a number picked from the contacts is the target
    public static boolean isTransfer_ = false;

    /**
     * Counts missed calls since the last clearMissedCallCounter; missedCall is the only method
     * that increments it.
     */
    private static int missedCallCounter_ = 0;
    private static String countryISOCode_ = "";
    private static boolean isL2RoamLog_ = false;
    private static boolean isIncallScreenLock_ = false;
    private static int incallScreenLockTime_ = 0;
    private static boolean isStartOnBoot_ = false;

    /**
     * Non-null only between initialize and uninitialize; onEngineEvent and missedCall check it
     * before use.
     */
    private BizNotification bizNotification_ = null;
    private NetworkListener networkListener_ = null;
    private boolean isApplicationKilled_ = false;
    /**
     * Bound to the main looper so each report is handled on the thread where notifications and
     * screens are updated.
     */
    private final Handler mainHandler_ = new Handler(Looper.getMainLooper());
    // the elapsedRealtime at which the call in progress was answered, 0 for none
    private long callChronoBase_ = 0;

    /**
     * Order matters here. The notification exists before the observer is registered, so an early
     * report finds it. The account is activated after the observer is in place, so its
     * registration result reaches handleEvent.
     */
    public void initialize()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug(">>");
        bizNotification_ = new BizNotification();
        bizNotification_.initialization();
        NativeInterface.getObject().registerObserver(BizRTCService.REGISTER_GUI_CONTROLLER, this);
        licenseProcess_.initialize();
        activateActiveAccount();
        checkPersonalContactIMPL();
        // TC51 devices also start their own provisioning setup.
        if (BizRTC.isDeviceTC)
        {
            new TC51Prov().initTC51();
        }
    }

    public void uninitialize()
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug(">>");
        // Passing null unregisters first, so no new reports arrive while the account is
        // deactivated and the notification is torn down.
        NativeInterface.getObject().registerObserver(BizRTCService.REGISTER_GUI_CONTROLLER, null);
        deactivateActiveAccount();
        if (bizNotification_ != null)
        {
            bizNotification_.uninitialization();
            bizNotification_ = null;
        }
    }

    /**
     * The engine's report (see the class comment), handled on the main thread.
     */
    public void handleEvent(final int state, final Object data)
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("handleEvent :: " + state + " : " + data);
        // Handling is deferred. If uninitialize runs before the post executes, onEngineEvent sees
        // a null notification and drops the report.
        mainHandler_.post(new Runnable() {
            @Override
            public void run() {
                onEngineEvent(state, data);
            }
        });
    }

    private void onEngineEvent(int state, Object data)
    {
        // Read once into a local, so the whole report uses one notification even if the field is
        // cleared meanwhile.
        BizNotification notification = bizNotification_;
        if (notification == null)
        {
            return;
        }
        switch (state)
        {
            case BizNotification.REGISTERED:
            case BizNotification.NOT_REGISTERED:
                boolean isRegistered = state == BizNotification.REGISTERED;
                // REGISTERED must carry an Integer proxy index, which is unboxed here.
                // NOT_REGISTERED resets the index to -1, and its reason is shown as text; a reason
                // of 403 becomes "403".
                currentProxyIndex_ = isRegistered ? (Integer) data : -1;
                notification.setNotificationStatus(state, isRegistered ? "" : String.valueOf(data), false);
                // The settings screen is refreshed only while it exists, so its account list shows
                // the new registration state.
                if (SettingsActivity.getInstance() != null)
                {
                    SettingsActivity.getInstance().refreshAccountListForRegisteration();
                }
                break;
            case BizNotification.INCOMING_CALL:
            case BizNotification.CALL_PROCEEDING:
            case BizNotification.IN_CALL:
            case BizNotification.ON_HOLD:
            case BizNotification.ENSIP_CALL:
                Context context = BizRTCContextProvider.getContext();
                Intent callService = new Intent(context, CallForegroundService.class);
                // Null data ends the call for every call state. The timer base resets so the next
                // answered call starts a fresh timer, and the in-call notification and the
                // foreground service are removed.
                if (data == null)
                {
                    callChronoBase_ = 0;
                    notification.cancelNotification(BizNotification.IN_CALL, null);
                    context.stopService(callService);
                    break;
                }
                // Only the first IN_CALL of a call sets the base and starts the service. A
                // repeated IN_CALL keeps the original base, so the shown duration does not
                // restart.
                if (state == BizNotification.IN_CALL && callChronoBase_ == 0)
                {
                    callChronoBase_ = SystemClock.elapsedRealtime();
                    // The caller text and answer time go to the service as extras, so it can show
                    // the same start time as the notification.
                    callService.putExtra("callerExtra", (String) data).putExtra("callerChronoBaseExtra", callChronoBase_);
                    // From Android O on, a service started this way must be started as a
                    // foreground service.
                    if (BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.O)
                        context.startForegroundService(callService);
                    else
                        context.startService(callService);
                }
                // Every live call state updates the notification with the same base. The base
                // stays 0 until the call has been answered.
                notification.setCallNotificationStatus(state, (String) data, callChronoBase_, true);
                break;
            case BizNotification.MISSED_CALL: missedCall((String) data); break;
            // A voice-mail count is shown as text with no timer.
            case BizNotification.VOICE_MAIL: notification.setCallNotificationStatus(state, String.valueOf(data), 0, false); break;
            case BizNotification.FIX_LAMP_STATUS: notification.updateFixLampStatus((String) data); break;
            case WIFI_DISCONNECTED: notification.setWifiDisconnectionNotification(); break;
            case WIFI_RECONNECTED: notification.cancelWifiDisconnectionOptimisation(); break;
            case DND_PERMISSION: notification.requestForDNDPermission(); break;
        }
    }

    public BizNotification getBizNotification()
    {
        return bizNotification_;
    }

    public void setNetworkListner(NetworkListener networkListener)
    {
        networkListener_ = networkListener;
    }

    public void setApplicationKilled(boolean isKilled)
    {
        isApplicationKilled_ = isKilled;
    }

    public boolean isUserRegistered()
    {
        return NativeInterface.getObject().isRegistered();
    }

    public void activateActiveAccount()
    {
        NativeInterface.getObject().activateAccount(AccountInterface.getObject().getActiveAccount());
    }

    public void deactivateActiveAccount()
    {
        NativeInterface.getObject().deactivateAccount();
    }

    public void MakeCall(String number)
    {
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("MakeCall :: " + number);
        // The engine takes commands as text, the verb followed by the number unchanged, for
        // example "MakeCall 1234".
        NativeInterface.getObject().sendCommand("MakeCall " + number);
    }

    public void transferCall(String number)
    {
        // Transfer mode ends as soon as its target is sent, so a later pick from the contacts is
        // no longer taken as a transfer target.
        isTransfer_ = false;
        NativeInterface.getObject().sendCommand("Transfer " + number);
    }

    public void answerCall()
    {
        NativeInterface.getObject().sendCommand("Answer");
    }

    public void rejectCall()
    {
        NativeInterface.getObject().sendCommand("Reject");
    }

    public void postToMainActivity(int what, String data)
    {
        // The message is dropped when no MainActivity exists.
        Message message = Message.obtain();
        message.what = what;
        message.obj = data;
        if (MainActivity.getInstance() != null)
        {
            MainActivity.getInstance().sendData(message);
        }
    }

    public DialPlan parseDialPlanFromResource(String filePath)
    {
        return parseDialPlanFromResource(new INIFile(filePath));
    }

    /**
     * The DialPlan section as a dial plan, its keys and values as the rules; null when the file
     * has no such section.
     */
    public DialPlan parseDialPlanFromResource(INIFile iniFile)
    {
        // A missing section gives null, while a section with no keys gives an empty plan, so
        // callers can tell the two apart.
        if (iniFile.getINISection(SECTION_NAME_DIALPLAN) == null)
        {
            return null;
        }
        DialPlan dialPlan = new DialPlan();
        for (String key : iniFile.getPropertyNames(SECTION_NAME_DIALPLAN))
        {
            // Each key becomes a rule mapped to its raw string value from the file.
            dialPlan.getRules().put(key, iniFile.getStringProperty(SECTION_NAME_DIALPLAN, key));
        }
        return dialPlan;
    }

    public static void byPassCertificate()
    {
        byPassHttpsCert.disableSSLCertificateChecking();
    }

    public static void initiateLicenseProcess()
    {
        licenseProcess_.doLicenseProcess();
    }

    public static void sendCustomRingtoneDataToCore()
    {
        // The active account's ringtone data is read at each call, so it must be sent again after
        // that data changes.
        NativeInterface.getObject().setCustomRingtones(AccountInterface.getObject().getActiveAccount().getCustomRingtoneData());
    }

    /**
     * Personal contacts are shown when the active account names a personal contact server (slot
     * 164); they are then fetched from it.
     */
    public static void checkPersonalContactIMPL()
    {
        // Any non-empty value in slot 164 turns the feature on. An empty value hides the contacts
        // but does not clear those already fetched.
        displayPersonalContacts = AccountInterface.getObject().getActiveAccount().getStringValues(164).length() > 0;
        if (displayPersonalContacts)
        {
            new uMobilityPersonalContactsFetch().startContactFetchProcess("");
        }
    }

    public static int getMissedCallCounter()
    {
        return missedCallCounter_;
    }

    /**
     * The engine's report of a missed call: counted and shown in the missed-call notification.
     */
    public void missedCall(String number)
    {
        // Counted even while no notification exists, so the count holds across uninitialize.
        missedCallCounter_++;
        if (bizNotification_ != null)
        {
            bizNotification_.setCallNotificationStatus(BizNotification.MISSED_CALL, number, 0, false);
        }
    }

    /**
     * The missed calls have been seen (their notification was tapped): the count starts again.
     */
    public static void clearMissedCallCounter()
    {
        missedCallCounter_ = 0;
    }

    public static void setCountryISOCode(String countryISOCode)
    {
        countryISOCode_ = countryISOCode;
    }

    public static boolean isL2RoamLog()
    {
        return isL2RoamLog_;
    }

    public static void setIsIncallScreenLock(boolean isLock)
    {
        isIncallScreenLock_ = isLock;
    }

    public static void setIncallScreenLockTime(int seconds)
    {
        incallScreenLockTime_ = seconds;
    }

    public static void setIsStartOnBoot(Boolean isStartOnBoot)
    {
        isStartOnBoot_ = isStartOnBoot;
    }

    public static boolean getIsTransfer()
    {
        return isTransfer_;
    }

    /**
     * Every contact accessor locks on the class, so adding contacts and reading them from a screen
     * do not interleave.
     */
    public static synchronized void addContacts(ContactsPeople contact)
    {
        personalContacts_.add(contact);
    }

    public static synchronized void clearContacts()
    {
        personalContacts_.clear();
    }

    public static synchronized ContactsPeople getContact(int index)
    {
        return personalContacts_.get(index);
    }

    public static synchronized int getContactSize()
    {
        return personalContacts_.size();
    }

    /**
     * Field 1 is the contact's id, 2 its name and 4 its address; "" for any other field or index.
     */
    public static synchronized String getContactDATA(int index, int field)
    {
        // An out-of-range index gives "" instead of throwing. getContact and the two list getters
        // below pass the index straight to the list.
        if (index < 0 || index >= personalContacts_.size())
        {
            return "";
        }
        ContactsPeople contact = personalContacts_.get(index);
        switch (field)
        {
            case 1: return contact.getId();
            case 2: return contact.getName();
            case 4: return contact.getAddress();
            default: return "";
        }
    }

    public static synchronized ArrayList<PhoneData> getPhoneDataLists(int index)
    {
        // The lock covers only the lookup; any use of the returned list afterwards happens outside
        // it.
        return personalContacts_.get(index).getPhoneDataLists();
    }

    public static synchronized ArrayList<String> getContacteMails(int index)
    {
        return personalContacts_.get(index).getEmails();
    }

    /**
     * Asks whether to call the number through the enterprise (the engine) or as a cellular call.
     */
    public static void launchBizRTCCallPrerence(String name, final String number)
    {
        // With no contacts screen alive, the dialog has no activity to show on, so nothing is
        // shown.
        ContactActivity2 activity = ContactActivity2.getInstance();
        if (activity == null)
        {
            return;
        }
        // The order of these labels fixes the which values tested in onClick: 0 is enterprise, 1
        // is cellular.
        CharSequence[] choices = new CharSequence[] {
                activity.getString(R.string.STRING_CALL_ENTERPRISE), activity.getString(R.string.STRING_CELLULAR) };
        new AlertDialog.Builder(activity)
                .setTitle(name + " " + number)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                        {
                            // An enterprise call is skipped when the service is not bound.
                            if (ServiceManager.getInstance().getService() != null)
                                ServiceManager.getInstance().getService().getGUIController().MakeCall(number);
                        }
                        else
                        {
                            // Cellular opens the system dialer with the number filled in instead
                            // of placing the call. Encoding keeps characters such as '#' from
                            // being read as a URI fragment and cut off.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
                            // Required for starting an activity from a context that may not be an
                            // activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BizRTCContextProvider.getContext().startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.STRING_CANCEL, null)
                .show();
    }
}
