/*
 * Builds and posts the app's status-bar notifications: the account status, call state, missed
 * calls, voice mail, Wi-Fi loss and the notification light. initialization() must run first,
 * because it fetches the NotificationManager, and on Android O and later getConnectionNotify()
 * uses that manager to create every channel before posting the inactive status. The set… methods
 * take a state code, pick a factory method that builds a Notification with a custom RemoteViews
 * layout, add flags, and post it under a fixed NotificationType id, so a new post replaces the
 * last one of that kind. uninitialization() clears all notifications and drops the manager, after
 * which most entry points only log and return.
 */
package com.alnevex.bizrtc.gui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;

public class BizNotification {

    /**
     * State codes passed by callers into setNotificationStatus, setCallNotificationStatus and
     * cancelNotification. Some of them, such as INCOMING_CALL, VOICE_MAIL, ANSWER_CALL and
     * REJECT_CALL, are also turned into decimal strings and used as intent actions for
     * BizNotificationEventReceiver.
     */
    public static final int NOT_REGISTERED = 0;
    public static final int REGISTERED = 1;
    public static final int IN_CALL = 2;
    public static final int MISSED_CALL = 3;
    public static final int ON_HOLD = 4;
    public static final int INCOMING_CALL = 5;
    public static final int FIX_LAMP_STATUS = 6;
    public static final int VOICE_MAIL = 7;
    public static final int ENTERPRISE_ENABLE = 8;
    public static final int ENSIP_CALL = 9;
    public static final int CALL_PROCEEDING = 10;
    public static final int INACTIVE = 11;
    public static final int MOBILE_NETWORK = 12;
    public static final int FETCH = 14;
    public static final int ENSIP_ENABLE = 15;
    public static final int ANSWER_CALL = 16;
    public static final int REJECT_CALL = 17;

    // bizrtc notification strings
    static final String Status = "Status";
    /**
     * Names the user sees for the channels created in getConnectionNotify, one per channel id
     * below.
     */
    static final String InCall = "InCall_Status";
    static final String MissedCall = "Missed_Call";
    static final String VoiceMail = "Voice_Mail";
    static final String InComingCall = "InComing_Call";
    static final String WifiDisable = "Wifi_Disable";

	static int NOTIFICATION_IMPORTANCE = 3;
	/**
	 * Channel objects are built only on API level O and above, inside getConnectionNotify.
	 * CreateIncomingCallNotification reuses the incoming-call channel, so on O and later that
	 * method depends on getConnectionNotify having run first.
	 */
	private NotificationChannel statusNotificationChannel_ = null;
	private NotificationChannel missedCallNotificaitonChannel_ = null;
	private NotificationChannel inCallNotificaitonChannel_ = null;
	private NotificationChannel voiceMailNotificaitonChannel_ = null;
	private NotificationChannel incomingCallNotificaitonChannel_ = null;
	private NotificationChannel wifiNotificaitonChannel_ = null;

    /**
     * Channel ids tie each builder to the channel created for it. The incoming-call id is also set
     * on its builder a second time.
     */
    private static final String STATUS_CHANNEL_ID = "101";
    private static final String MISSED_CALL_CHANNEL_ID = "102";
    private static final String INCALL_CHANNEL_ID = "103";
    private static final String VOICE_MAIL_CHANNEL_ID = "104";
    private static final String INCOMING_CALL_CHANNEL_ID = "105";
    private static final String WIFI_DISABLE_CHANNEL_ID = "106";

	/**
	 * Ids passed to NotificationManager.notify and cancel. Each kind of notification keeps one
	 * slot, so posting again under the same id replaces the one shown. For example, every account
	 * state goes to onlineStatus (1), and incoming, active, held and ENSIP calls all share
	 * incallStatus (2).
	 */
	public interface NotificationType {
        int onlineStatus = 1;
        int incallStatus = 2;
        int misscallStatus = 3;
        int FIX_LAMP = 4;
        int voicemailStatus = 5;
        int callProceedingSatus = 6;
        int dmFetch = 8;
        int wifiDisconnection = 9;
	}

	/**
	 * Set by initialization() and reset to null by uninitialization(). Most methods check it for
	 * null before use, but getConnectionNotify, CreateIncomingCallNotification on O and later, and
	 * requestForDNDPermission dereference it directly.
	 */
	private NotificationManager notificationManager_ = null;
	public BizNotification() {
	}

	/**
	 * On O and later, this creates six channels through notificationManager_, so the manager must
	 * already be assigned. It then returns the inactive account notification on the status
	 * channel, and tapping it opens MainActivity. Every channel has sound turned off, and all
	 * except missed calls have launcher badges turned off.
	 */
	public Notification getConnectionNotify() {
		Context context = BizRTCContextProvider.getContext();
		if (BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.O) {
			statusNotificationChannel_ = new NotificationChannel(STATUS_CHANNEL_ID, Status, NotificationManager.IMPORTANCE_DEFAULT);
			statusNotificationChannel_.setShowBadge(false);
			statusNotificationChannel_.setSound(null, null);

			notificationManager_.createNotificationChannel(statusNotificationChannel_);

			inCallNotificaitonChannel_ = new NotificationChannel(INCALL_CHANNEL_ID, InCall, NotificationManager.IMPORTANCE_DEFAULT);
			inCallNotificaitonChannel_.setShowBadge(false);
			inCallNotificaitonChannel_.setSound(null, null);

			notificationManager_.createNotificationChannel(inCallNotificaitonChannel_);

			missedCallNotificaitonChannel_ = new NotificationChannel(MISSED_CALL_CHANNEL_ID, MissedCall, NotificationManager.IMPORTANCE_DEFAULT);
			missedCallNotificaitonChannel_.setSound(null, null);

			notificationManager_.createNotificationChannel(missedCallNotificaitonChannel_);

			voiceMailNotificaitonChannel_ = new NotificationChannel(VOICE_MAIL_CHANNEL_ID, VoiceMail, NotificationManager.IMPORTANCE_DEFAULT);
			voiceMailNotificaitonChannel_.setShowBadge(false);
			voiceMailNotificaitonChannel_.setSound(null, null);

			notificationManager_.createNotificationChannel(voiceMailNotificaitonChannel_);

			// The incoming-call channel gets high importance only above API level P, so heads-up
			// display is possible there. On O through P it stays at default importance.
			if (BizRTC.DEVICE_API_LEVEL > Build.VERSION_CODES.P)
			{
				incomingCallNotificaitonChannel_ = new NotificationChannel(INCOMING_CALL_CHANNEL_ID, InComingCall, NotificationManager.IMPORTANCE_HIGH);
			}
			else
			{
				incomingCallNotificaitonChannel_ = new NotificationChannel(INCOMING_CALL_CHANNEL_ID, InComingCall, NotificationManager.IMPORTANCE_DEFAULT);
			}
			incomingCallNotificaitonChannel_.setShowBadge(false);
			incomingCallNotificaitonChannel_.setSound(null, null);

			notificationManager_.createNotificationChannel(incomingCallNotificaitonChannel_);

			wifiNotificaitonChannel_ = new NotificationChannel(WIFI_DISABLE_CHANNEL_ID, WifiDisable, NotificationManager.IMPORTANCE_DEFAULT);
			wifiNotificaitonChannel_.setShowBadge(false);
			wifiNotificaitonChannel_.setSound(null, null);
			notificationManager_.createNotificationChannel(wifiNotificaitonChannel_);
		}

		// The PendingIntent here uses request code 0 and no update flag, unlike
		// createNotification, which makes a fresh one for each call.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, STATUS_CHANNEL_ID);
		String contentTitle = context.getResources().getString(R.string.APP_NAME);
		String contentText = context.getResources().getString(R.string.ACCOUNT_INACTIVE_STRING);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = null;
		// FLAG_IMMUTABLE is added only from API level M on. Below that the flags argument is 0.
		if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        return notificationBuilder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.user_inactive_icon)
                .setContentIntent(contentIntent).build();
	}

	public void initialization() {
		// The manager has to be assigned before getConnectionNotify is called, since that method
		// creates the channels through it. The first thing posted is the inactive status under
		// onlineStatus, and later setNotificationStatus calls replace it.
		notificationManager_ = (NotificationManager)BizRTCContextProvider.getContext().
				getSystemService(Context.NOTIFICATION_SERVICE);

		// inactive state notification
		notificationManager_.notify(NotificationType.onlineStatus, getConnectionNotify());
	}

	/**
	 * Removes every notification this app posted, then nulls the manager, so later status calls
	 * log an error and return without posting.
	 */
	public void uninitialization() {
		notificationManager_.cancelAll();
		notificationManager_ = null;
	}
	
	/**
	 * Missed-call notifications are also posted with FLAG_AUTO_CANCEL, so they disappear on tap as
	 * well as through this call.
	 */
	public void removeMiscallNotification() {
		if(notificationManager_ != null)
			notificationManager_.cancel(NotificationType.misscallStatus);
	}
	
	/**
	 * Builds the status-channel notification used for every account state. Tapping it opens
	 * MainActivity, and its standard view is then replaced by the R.layout.notify RemoteViews,
	 * which carries the icon, the title and grey body text.
	 */
	public Notification createNotification(Context context, CharSequence contentTitle, CharSequence contentText, 
			int smallIcon){
		Intent notificationIntent = new Intent(context,MainActivity.class);
		PendingIntent contentIntent = null;
		// The request code is the current time in milliseconds truncated to int, and
		// FLAG_CANCEL_CURRENT discards any matching older PendingIntent, so each status update
		// gets a new one.
		if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
			contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(),
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
			contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(),
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, STATUS_CHANNEL_ID);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentIntent(contentIntent);
        Notification notify_ = notificationBuilder.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify);
		contentView.setImageViewResource(R.id.notificationIcon, smallIcon);
		contentView.setTextViewText(R.id.notificationTitle, contentTitle);
		contentView.setTextViewText(R.id.notificationText, contentText);

		contentView.setTextColor(R.id.notificationText, Color.GRAY);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.notify, null, false);
		TextView titleView = (TextView) v.findViewById(R.id.notificationTitle);
		TextView textView = (TextView) v.findViewById(R.id.notificationText);
		titleView.setTypeface(null, Typeface.BOLD);
		textView.setTypeface(null, Typeface.NORMAL);
		// Assigning contentView after build() swaps the builder's standard layout for the custom
		// one. Setting it before build() would not affect the built object.
		notify_.contentView = contentView;
		return notify_;
	}

	/**
	 * Builds the notification for an ongoing call on the in-call channel. Tapping it sends a
	 * broadcast to BizNotificationEventReceiver whose action is the caller's state code as text;
	 * for example IN_CALL gives "2" and ON_HOLD gives "4". The custom layout shows a running call
	 * timer.
	 */
	public Notification createonGoingCallStatusNotification(Context context, CharSequence contentTitle, CharSequence contentText, int smallIcon, int action, long chronometerBaseTime ){
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("contentTitle :: " + contentTitle + ", contentText :: " + contentText + ", action :: " + action + ", chronometerBase :: " + chronometerBaseTime);
		}

		Intent intent = new Intent(context, BizNotificationEventReceiver.class);
		// The receiver tells the call states apart only by this action string, because the intent
		// carries no extras.
		intent.setAction(Integer.toString(action));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = null;

		if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, INCALL_CHANNEL_ID);
		notificationBuilder.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setSmallIcon(smallIcon)
		.setContentIntent(pendingIntent);

		Notification notification = notificationBuilder.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.call_notification);
		contentView.setImageViewResource(R.id.callNotificationIcon, smallIcon);
		contentView.setTextViewText(R.id.callNotificationTitle, contentTitle);
		contentView.setTextViewText(R.id.callNotificationText, contentText);
		// chronometerBaseTime is read in the SystemClock.elapsedRealtime time base, as
		// RemoteViews.setChronometer requires. The final true starts the timer counting, so the
		// caller must pass the call's start on that clock for the duration to read correctly.
		contentView.setChronometer(R.id.callDuration, chronometerBaseTime, null, true);
	
		notification.contentView = contentView;
		return notification;
	}
	
	/**
	 * Builds the missed-call notification on its own channel. The tap broadcast carries action
	 * "3", taken from NotificationType.misscallStatus.
	 */
	public Notification CreateCustomisedMissCallNotification(Context context, CharSequence contentTitle, CharSequence contentText, int smallIcon){
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("contentTitle :: " + contentTitle + ", contentText :: " + contentText);
		}

		Intent intent = new Intent(context, BizNotificationEventReceiver.class);
		intent.setAction(Integer.toString(NotificationType.misscallStatus));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = null;
		
		if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, MISSED_CALL_CHANNEL_ID);
		// The badge number is the running missed-call count from GUIController. This is the only
		// channel created with badges enabled.
		notificationBuilder.setNumber(GUIController.getMissedCallCounter());
		notificationBuilder.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setSmallIcon(smallIcon)
		.setContentIntent(pendingIntent);

		Notification notification = notificationBuilder.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.miss_call_notification);
		contentView.setImageViewResource(R.id.callNotificationIcon, smallIcon);
		contentView.setTextViewText(R.id.callNotificationTitle, contentTitle);
		contentView.setTextViewText(R.id.callNotificationText, contentText);
	
		notification.contentView = contentView;
		return notification;
	}

	/**
	 * Builds the voice-mail notification. Its tap broadcast carries action "7" (VOICE_MAIL), and
	 * it reuses the missed-call layout with the same view ids.
	 */
	public Notification CreateCustomisedVoiceMailNotification(Context context, CharSequence contentTitle, CharSequence contentText, int smallIcon){
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("contentTitle :: " + contentTitle + ", contentText :: " + contentText);
		}

		Intent intent = new Intent(context, BizNotificationEventReceiver.class);
		intent.setAction(Integer.toString(VOICE_MAIL));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent  = null;

		if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, VOICE_MAIL_CHANNEL_ID);
		notificationBuilder.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setSmallIcon(smallIcon)
		.setContentIntent(pendingIntent);

		Notification notification = notificationBuilder.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.miss_call_notification);
		contentView.setImageViewResource(R.id.callNotificationIcon, smallIcon);
		contentView.setTextViewText(R.id.callNotificationTitle, contentTitle);
		contentView.setTextViewText(R.id.callNotificationText, contentText);
	
		notification.contentView = contentView;
		return notification;
	}

	/**
	 * Builds the incoming-call notification with answer and reject buttons. isShowUi matters only
	 * above API level P: there it raises the channel to high importance and picks the newer
	 * layout.
	 */
	public Notification CreateIncomingCallNotification(Context context, CharSequence contentTitle, CharSequence contentText, int smallIcon, boolean isShowUi){
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("contentTitle :: " + contentTitle + ", contentText :: " + contentText);
		}

		Intent intent = new Intent(context, BizNotificationEventReceiver.class);
		intent.setAction(Integer.toString(INCOMING_CALL));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = null;
		
		if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
			pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);

		// Below O there are no channels, so the older channel-less builder and an explicit default
		// priority are used instead.
		NotificationCompat.Builder notificationBuilder = null;
		if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.O) // Oreo and above
		{
		    if (BizRTC.DEVICE_API_LEVEL > Build.VERSION_CODES.P && isShowUi)
            {
                incomingCallNotificaitonChannel_.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }

			// The shared channel object is registered again through the manager after its
			// importance may have changed, which is why notificationManager_ must not be null on
			// this path.
			notificationManager_.createNotificationChannel(incomingCallNotificaitonChannel_);
			notificationBuilder = new NotificationCompat.Builder(context, INCOMING_CALL_CHANNEL_ID);
			notificationBuilder.setChannelId(INCOMING_CALL_CHANNEL_ID);
			// From API level Q the notification is also marked high priority and given the call
			// category, so the system treats it as an incoming call.
			if (BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.Q)
            {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
            }
		}
		else
		{
			notificationBuilder = new NotificationCompat.Builder(context);
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		}

        notificationBuilder.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setSmallIcon(smallIcon)
		.setContentIntent(pendingIntent);

		Notification notification = notificationBuilder.build();

        // Answer and reject share request code 0 but have different actions, "16" and "17".
        // Intents with different actions do not match, so the two PendingIntents stay distinct and
        // each button sends its own broadcast.
        Intent answerIntent = new Intent(context, BizNotificationEventReceiver.class);
        answerIntent.setAction(Integer.toString(ANSWER_CALL));

        PendingIntent answerPendingIntent = null;
        if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
            answerPendingIntent = PendingIntent.getBroadcast(context, 0, answerIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            answerPendingIntent = PendingIntent.getBroadcast(context, 0, answerIntent, 0);

        Intent rejectIntent = new Intent(context, BizNotificationEventReceiver.class);
        rejectIntent.setAction(Integer.toString(REJECT_CALL));

        PendingIntent rejectPendingIntent = null;
        if(BizRTC.DEVICE_API_LEVEL >= Build.VERSION_CODES.M)
            rejectPendingIntent = PendingIntent.getBroadcast(context, 0, rejectIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            rejectPendingIntent = PendingIntent.getBroadcast(context, 0, rejectIntent, 0);

        RemoteViews contentView;
        // Both layouts must define callNotificationIcon, callNotificationTitle,
        // callNotificationText, answer_call and reject_call, because the same ids are set on
        // whichever layout is chosen.
        if(BizRTC.DEVICE_API_LEVEL > Build.VERSION_CODES.P && isShowUi)
            contentView = new RemoteViews(context.getPackageName(), R.layout.incoming_call_notification_new);
        else
            contentView = new RemoteViews(context.getPackageName(), R.layout.incoming_call_notification);
		contentView.setImageViewResource(R.id.callNotificationIcon, smallIcon);
		contentView.setTextViewText(R.id.callNotificationTitle, contentTitle);
		contentView.setTextViewText(R.id.callNotificationText, contentText);
        contentView.setOnClickPendingIntent(R.id.answer_call,answerPendingIntent);
        contentView.setOnClickPendingIntent(R.id.reject_call,rejectPendingIntent);
	
		notification.contentView = contentView;
		return notification;
	}

	/**
	 * Builds the Wi-Fi loss notice on its own channel. It has no content intent, so tapping it
	 * only dismisses it, through the auto-cancel flag added by the caller. Its layout shows only
	 * the icon and the grey text, so the title is not displayed.
	 */
	public Notification createWifiDisconnectionNotification(Context context, CharSequence contentTitle, CharSequence contentText, int smallIcon){
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("contentTitle :: " + contentTitle + ", contentText :: " + contentText + ", action :: ");
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, WIFI_DISABLE_CHANNEL_ID);
		notificationBuilder.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(smallIcon);

		Notification notification = notificationBuilder.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.wifi_disconnection);
		contentView.setImageViewResource(R.id.notificationIcon, smallIcon);
		contentView.setTextViewText(R.id.notificationText, contentText);
		contentView.setTextColor(R.id.notificationText, Color.GRAY);
		notification.contentView = contentView;
		return notification;
	}
	
	/**
	 * Posts the account status under onlineStatus, replacing whatever status was shown. Each
	 * handled state builds "<activated user> <state text>" and marks the notification ongoing and
	 * not clearable, so the user cannot swipe it away. State codes not listed in the switch, such
	 * as IN_CALL, are ignored.
	 */
	public void setNotificationStatus(int state, String strComment, boolean isBusyStatus){
		Notification notification = null;

		if(notificationManager_ == null) {
			if(RTCLogger.getLogger().isLogEnableFor(40000)) {
				RTCLogger.getLogger().error("notify manager is null");
			}
			return;
		}

		switch(state){
		case REGISTERED:
		{
			Context context = BizRTCContextProvider.getContext();
			CharSequence contentTitle = context.getText(R.string.APP_NAME);
			// For example, a user "alice" online gives "alice" followed by the
			// ACCOUNT_ONLINE_STRING text. isBusyStatus only changes the dot from green to purple.
			String contentText = AccountInterface.getObject().getActivatedUser()+" "+context.getText(R.string.ACCOUNT_ONLINE_STRING);

			notification = createNotification(context,contentTitle,contentText, (isBusyStatus ? R.drawable.purple_dot : R.drawable.green_dot));
			if(notification != null && notificationManager_ != null){
				notification.flags  |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notificationManager_.notify(NotificationType.onlineStatus, notification);
			}
		}
		break;
		case INACTIVE:
		{
			Context context = BizRTCContextProvider.getContext();
			CharSequence contentTitle = context.getText(R.string.APP_NAME);
			String contentText = AccountInterface.getObject().getActivatedUser()+" "+context.getText(R.string.ACCOUNT_INACTIVE_STRING);
			int iconResId = R.drawable.user_inactive_icon;

			notification = createNotification(context,contentTitle,contentText, iconResId);
			if(notification != null && notificationManager_ != null){
				notification.flags  |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notificationManager_.notify(NotificationType.onlineStatus, notification);
			}
		}
		break;
		case NOT_REGISTERED: {
			Context context = BizRTCContextProvider.getContext();
			CharSequence contentTitle = context.getText(R.string.APP_NAME);
			// Only this branch appends strComment, which typically gives the reason the account is
			// offline. A null comment is appended as the text "null".
			String contentText = AccountInterface.getObject().getActivatedUser() + " " + context.getText(R.string.ACCOUNT_OFFLINE_STRING) + " " + strComment;
			int iconResId = R.drawable.grey_dot;

			notification = createNotification(context, contentTitle, contentText, iconResId);
			if (notification != null && notificationManager_ != null) {
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notificationManager_.notify(NotificationType.onlineStatus, notification);
			}
		}
			break;
        case MOBILE_NETWORK:
        {
            Context context = BizRTCContextProvider.getContext();
            CharSequence contentTitle = context.getText(R.string.APP_NAME);
            String contentText = AccountInterface.getObject().getActivatedUser()+" "+context.getText(R.string.ACCOUNT_CELLULAR_STRING);
            int iconResId = R.drawable.grey_dot;

            notification = createNotification(context,contentTitle,contentText, iconResId);
            if (notification != null && notificationManager_ != null) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager_.notify(NotificationType.onlineStatus, notification);
            }
        }
        break;
        case ENSIP_ENABLE:
        {
            Context context = BizRTCContextProvider.getContext();
            CharSequence contentTitle = context.getText(R.string.APP_NAME);
            // "(MExtn)" is appended directly after the online text with no space, and the dot is
            // yellow so this state can be told apart from a plain REGISTERED.
            String contentText = AccountInterface.getObject().getActivatedUser() + " " + context.getText(R.string.ACCOUNT_ONLINE_STRING)+"(MExtn)";
            int iconResId = R.drawable.yellow_dot;

            notification = createNotification(context, contentTitle, contentText, iconResId);
            if (notification != null && notificationManager_ != null) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager_.notify(NotificationType.onlineStatus, notification);
            }
        }
        break;
        case ENTERPRISE_ENABLE:
        {
            Context context = BizRTCContextProvider.getContext();
            CharSequence contentTitle = context.getText(R.string.APP_NAME);
            String contentText = AccountInterface.getObject().getActivatedUser();
            if (state == ENTERPRISE_ENABLE)
                contentText += " " + context.getText(R.string.STRING_CALL_ENTERPRISE);
            else
                contentText = "";
            int iconResId = R.drawable.grey_dot;

            notification = createNotification(context, contentTitle, contentText, iconResId);
            if (notification != null && notificationManager_ != null) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager_.notify(NotificationType.onlineStatus, notification);
            }
        }
		break;

		}
	}

	/**
	 * Handles call-related states. Incoming, active, held and ENSIP calls all post under
	 * incallStatus, so moving from one call state to the next replaces the single call
	 * notification. Missed calls and voice mail use their own ids, so they stay alongside it.
	 * chronometerBaseTime is used only by the ongoing-call states, and isShowUi only by
	 * INCOMING_CALL.
	 */
	public void setCallNotificationStatus(int state, String comment, long chronometerBaseTime, boolean isShowUi){
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("setCallNotificationStatus : state : "+state+", comment : "+comment+", chronometerBase : "+chronometerBaseTime+", Show UI :: "+isShowUi);
		}

		if (notificationManager_ == null) {
			if(RTCLogger.getLogger().isLogEnableFor(40000)) {
				RTCLogger.getLogger().error("notify manager is null");
			}
			return;
		}

		Notification notification = null;
		switch(state){
		case INCOMING_CALL:
		{
			String contentTitle = BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_INCOMING_CALL);
			String callerName = comment;
			notification = CreateIncomingCallNotification(BizRTCContextProvider.getContext(),  
					contentTitle,  callerName, R.drawable.ic_incall_notification , isShowUi);
			if (notification != null && notificationManager_!= null) {
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notificationManager_.notify(NotificationType.incallStatus, notification);
			}
			
		}
		break;
		case IN_CALL:
		{
			String contentTitle = BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_IN_CALL);
			String contentText = comment;

			int iconResId = R.drawable.ic_incall_notification;

			notification = createonGoingCallStatusNotification(BizRTCContextProvider.getContext(),contentTitle,contentText, iconResId, IN_CALL, chronometerBaseTime);
			if(notification != null && notificationManager_ != null){
				notification.flags  |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
					notificationManager_.notify(NotificationType.incallStatus, notification);
			}
		}
			break;
		case ON_HOLD:
		{
			String contentTitle = BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_ON_HOLD_CALL);
			String contentText = comment;

			int iconResId = R.drawable.ic_call_on_hold_small;

			notification = createonGoingCallStatusNotification(BizRTCContextProvider.getContext(),contentTitle,contentText, iconResId, ON_HOLD, chronometerBaseTime);
			if(notification != null && notificationManager_ != null){
				notification.flags  |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notificationManager_.notify(NotificationType.incallStatus, notification);
			}
		}
		break;
		case MISSED_CALL:
		{
			String contentTitle = BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_MISS_CALL);
			// By default the text is "<count> <missed calls text>", so 3 missed calls gives "3 …".
			String strContentText = String.valueOf(GUIController.getMissedCallCounter()) + " " + BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_MISS_CALL_CONTENT);
			String callerNumber = comment;
			// With exactly one missed call and a non-empty caller number, the text names the
			// caller instead. For example, a count of 1 and number "1001" gives "1 <person text>
			// 1001". With a count of 1 and an empty number, the generic form "1 …" is kept.
			if( (null != callerNumber) && (0 < callerNumber.length()) && (GUIController.getMissedCallCounter() == 1) )
			{
				strContentText = "1 " + BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_MISS_CALL_CONTENT_PERSON);
				strContentText = strContentText + " " + callerNumber;
			}

			notification = CreateCustomisedMissCallNotification(BizRTCContextProvider.getContext(),  
					contentTitle,  strContentText, R.drawable.ic_miss_call);
			
			if (notification != null && notificationManager_!= null) {
				// Missed calls are neither ongoing nor no-clear. They auto-cancel on tap, and the
				// user can also swipe them away.
				notification.flags  |= Notification.FLAG_AUTO_CANCEL;
				notificationManager_.notify(NotificationType.misscallStatus, notification);
			}
		}
		break;
		case VOICE_MAIL:
		{	
			// comment must be non-null here. A count of "0" removes the voice-mail notice; any
			// other value posts a fixed text that does not include the count.
			if(comment.equals("0"))
				notificationManager_.cancel(NotificationType.voicemailStatus);
			else{
				String content = BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_VOICE_MAIL_CONTENT);

				String contentTitle = BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_VOICE_MAIL);
				String contentText = content;
				notification = CreateCustomisedVoiceMailNotification(BizRTCContextProvider.getContext(),contentTitle,contentText, R.drawable.ic_notify_voicemessage);
				if(notification != null && notificationManager_ != null){
					// Voice mail is marked no-clear but not ongoing, so it stays until a later "0"
					// update cancels it.
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notificationManager_.notify(NotificationType.voicemailStatus, notification);
				}
			}
		}
			break;
			case ENSIP_CALL:
			{
				String contentTitle = BizRTCContextProvider.getContext().getResources().getString(R.string.BIZ_NOTIFICATION_ENSIP_CALL);
				String contentText = comment;
				int iconResId = R.drawable.ic_incall_notification;

				notification = createonGoingCallStatusNotification(BizRTCContextProvider.getContext(),contentTitle,contentText, iconResId, ENSIP_CALL, chronometerBaseTime);
				if(notification != null && notificationManager_ != null){
					notification.flags  |= Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notificationManager_.notify(NotificationType.incallStatus, notification);
				}
			}
			break;
		}

	}

	/**
	 * Posts the Wi-Fi loss notice as "<app name> <disconnection text>" with an empty title. The
	 * icon is the NEC app icon when BizRTC.isNEC is set and the standard app icon otherwise.
	 */
	public void setWifiDisconnectionNotification(){
		Notification notification = null;
		Context context = BizRTCContextProvider.getContext();
		String contentTitle = "";
		String contentText = context.getResources().getString(R.string.APP_NAME)+" "+context.getResources().getString(R.string.BIZ_NOTIFICATION_WIFIDISCONNECTION_CONTENT);
		int appIconResId = 0;
		if (BizRTC.isNEC)
			appIconResId = R.drawable.app_icon_nec;
		else
			appIconResId = R.drawable.ic_bizrtcicon_tc_51;

		notification = createWifiDisconnectionNotification(context,contentTitle,contentText, appIconResId);
		if(notification != null && notificationManager_ != null){
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager_.notify(NotificationType.wifiDisconnection, notification);
		}
	}

	/**
	 * Only cancels the Wi-Fi loss notice, and only when the manager is still set.
	 */
	public void cancelWifiDisconnectionOptimisation(){
		if (notificationManager_ != null){
			notificationManager_.cancel(NotificationType.wifiDisconnection);
		}
	}
	
	// Removes the in-call / on-hold / incoming call notification
	public void cancelNotification(int type, String strComment)
	{
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("cancelNotification : state : "+type+", comment : "+strComment);
		}
		if (notificationManager_ == null) {
			if(RTCLogger.getLogger().isLogEnableFor(40000)) {
				RTCLogger.getLogger().error("notify manager is null");
			}
			return;
		}

		// Incoming, active and ENSIP calls all share incallStatus, so cancelling any of them
		// removes the one call notification. Any other type, ON_HOLD included, leaves it in place,
		// and strComment is only logged.
		switch (type){
		case IN_CALL:
		case INCOMING_CALL:
        case ENSIP_CALL:
			// Removing in-call notification
			notificationManager_.cancel(NotificationType.incallStatus);
			break;
		}
	}

	// Status format: <prefix>:<lamp pattern>:<lamp color>
	public void updateFixLampStatus(String strState)
	{
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("updateFixLampStatus status :: " + strState);
		}
		String delims = "[:]";
		String splitString[] = strState.split(delims);
		int lampPatternId = 0;
		// The colour default of -1 falls to the default branch of the switch below and so becomes
		// TRANSPARENT. The white value set in argb survives only for colour indexes 6 and 7.
		int lampColorId = -1;
		int argb= Color.WHITE;
		if(null == notificationManager_) {
			if(RTCLogger.getLogger().isLogEnableFor(40000)) {
				RTCLogger.getLogger().error("Notification Manager null");
			}
			return;
		}
		// Fields after index 2 are ignored. For example, "L:2:1" gives pattern 2 and colour 1,
		// which turns into a red light blinking 250 ms on and 250 ms off.
		for(int i=0,length=splitString.length;i<length;i++)
		{
			if(1 == i)
			{
				try{
					lampPatternId = Integer.parseInt(splitString[i]);
				}
				catch(Exception e) {
					if(RTCLogger.getLogger().isLogEnableFor(40000)) {
						RTCLogger.getLogger().error("Parsing lamp state e :: " + e.toString());
					}
				}
			}
			else if(2 == i)
			{
				try{
					lampColorId = Integer.parseInt(splitString[i]);
				}
				catch(Exception e)
				{
					if(RTCLogger.getLogger().isLogEnableFor(40000)) {
						RTCLogger.getLogger().error("Parsing lamp color e :: " + e.toString());
					}
				}
			}
		}
		if(RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug("Lamp State :: " + lampPatternId + ", Lamp Color :: " + lampColorId);
		}
		switch(lampColorId)
		{
		case 0: argb = Color.CYAN;
			break;
		case 1: argb = Color.RED;
			break;
		case 2: argb = Color.GREEN;
			break;
		case 3: argb = Color.YELLOW;
			break;
		case 4: argb = Color.BLUE;
			break;
		case 5: argb = Color.GRAY;
			break;
		case 6:
		case 7:
			break;
		default: argb = Color.TRANSPARENT;
		}
		// Pattern 0 cancels any lamp notification. Any other pattern posts a bare Notification
		// with FLAG_SHOW_LIGHTS and no-clear under the FIX_LAMP id, replacing the previous lamp
		// state.
		if(0 == lampPatternId)
		{
			notificationManager_.cancel(NotificationType.FIX_LAMP);
		}
		else
		{
			Notification notification = new Notification();
			notification.ledARGB = argb;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_NO_CLEAR;
			// Patterns 1 to 6 set the on and off times in milliseconds. Patterns above 6 leave
			// both at the Notification's initial values.
			if(lampPatternId ==  1)
			{
				notification.ledOnMS = 500;
				notification.ledOffMS = 500;
			}
			else if(lampPatternId ==  2)
			{
				notification.ledOnMS = 250;
				notification.ledOffMS = 250;
			}
			else if(lampPatternId ==  3)
			{
				notification.ledOnMS = 100;
				notification.ledOffMS = 100;
			}
			else if(lampPatternId ==  4)
			{
				notification.ledOnMS = 100;
				notification.ledOffMS = 100;
			}
			else if(lampPatternId ==  5)
			{
				notification.ledOnMS = 900;
				notification.ledOffMS = 100;
			}
			else if(lampPatternId ==  6)
			{
				notification.ledOnMS = 100;
				notification.ledOffMS = 100;
			}
			notificationManager_.notify(NotificationType.FIX_LAMP, notification);
		}
	}

	/**
	 * Opens the system screen where the user grants Do Not Disturb policy access, but only if
	 * access is not yet granted. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
	 * from the provider's Context rather than from an Activity.
	 */
	public void requestForDNDPermission ()
	{
		if (!notificationManager_.isNotificationPolicyAccessGranted())
		{
			Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BizRTCContextProvider.getContext().startActivity(intent);
		}
	}
}
