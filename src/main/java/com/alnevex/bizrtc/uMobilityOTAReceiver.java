/*
 * Reads a provisioning INI file and copies its settings into the active SIP account, the device
 * settings and a few global GUI flags. parseuMobilityINI is the entry point. It checks the file
 * with isValiduMobilityINI and compares the stored and incoming username, domain and site tag to
 * decide whether the active account may be overwritten. If so, it runs the private
 * parseAndSetuMobilityAccount, saves the account through AccountInterface and starts the license
 * step. The parser walks the INIDetails, GENERAL SETTINGS, DialPlan and Ringtone sections key by
 * key, and a missing or rejected key mostly leaves the earlier value in place. Static fields carry
 * state between calls: filePath_ remembers the last accepted file for getAccountFromINI, and
 * serverPort_ keeps the last valid Port for building proxy addresses.
 */
package com.alnevex.bizrtc;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Message;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizEmergencyNumber;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.Codec;
import com.alnevex.bizrtc.gui.CustomRingtone;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.DataStorage.DeviceInterface;
import com.alnevex.bizrtc.gui.DataStorage.EmergencyListInterface;
import com.alnevex.bizrtc.gui.DataStorage.ProxyListInterface;
import com.alnevex.bizrtc.gui.FieldValidator;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.gui.Proxy;
import com.alnevex.bizrtc.gui.dialplan.DialPlan;
import com.alnevex.bizrtc.gui.ldap.LDAPLogin;
import com.alnevex.bizrtc.gui.license.LicenseActivationProcess;
import com.alnevex.bizrtc.gui.settings.DeviceSettings;
import com.alnevex.bizrtc.service.ServiceManager;
import com.alnevex.bizrtc.utility.CommonUtils;
import com.alnevex.bizrtc.utility.INIFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Used only through static methods and static fields; it keeps no per-instance state.
 */
public class uMobilityOTAReceiver {
	// Section name
	private static final String SECTION_NAME_INI_DETAILS			= "INIDetails";
	private static final String SECTION_NAME_GENERAL				= "GENERAL SETTINGS";
	private static final String SECTION_NAME_DIALPLAN				= "DialPlan";
	private static final String SECTION_NAME_RINGTONE				= "Ringtone";
	// Property for account settings
	private static final String SIP_PORT							= "Port";
	private static final String PTIME								= "PacketizationTime";	
	private static final String TONE_LOCALIZATION					= "TonesLocalization";
	private static final String START_ON_BOOT						= "IsOnStartup";
	private static final String SITE_TAG   							= "SiteTag";
	private static final String CMP_ADDRESS							= "ActivationServerURI";
	private static final String UMC_ACTIVATION						= "umcActivation";
	private static final String SIP_USERNAME 						= "SipUserName";
	private static final String SIP_AUTH_NAME						= "SipAuthName";
	private static final String DISPLAY_NAME 						= "DisplayName";
	private static final String PASSWORD	 						= "Password";
	private static final String SIP_SERVER	 						= "Domain";
	private static final String PBX_DOMAIN	 						= "PBXDomain";
	private static final String PROXY								= "Proxy";
	private static final String CELL_NUMBER			 				= "PhoneNumber";
	private static final String ENABLE_PROXY		 				= "EnableProxy";
	private static final String ENTERPRISE_VOICE_MAIL				= "VoiceMailNumber";
	private static final String ENTERPRISE_VOICE_MAIL_PIN			= "VoiceMailPassword";
	private static final String PROXY_BEHIND_NAT					= "ProxyBehindNAT";
	private static final String SBC_SETUP							= "SBCSetup";
	private static final String ENABLE_DNS							= "EnableDNS";
	private static final String DNS_SERVER							= "DNSServer";
	private static final String DTMF_MODE							= "DTMFMode";
	private static final String DTMF_DURATION						= "DTMFDuration";	
	private static final String LOCATION_SHARING					= "EnableLocationSharing";
	
	private static final String SIP_TRANSPORT						= "SIPTransportType";
	private static final String REGISTRATION_EXPIRY					= "Expiry";
	private static final String KEEPALIVE_WIFI						= "KeepAliveDuration";
	private static final String KEEPALIVE_MOBILEDATA				= "KeepAliveMobileData";					
	private static final String SIP_DSCP							= "SipDSCP";
	private static final String RTP_DSCP							= "RTPDSCP";
	private static final String SECURE_RTP   						= "Use_SRTP";
	private static final String CLIENT_SIP_PORT						= "LocalPort";
	private static final String STUN_SERVER							= "StunServerIP";
	private static final String ENABLE_ICE							= "EnableICE";
	private static final String CONNECTIVITY_MODE					= "ConnectivityMode";
	private static final String WIFI_DISCONNECTION_ALERT 			= "WiFiDisconnectionAlert";
	private static final String TOOL_RESET							= "ToolReset";					
	private static final String HOLD_TYPE							= "HoldType";
	
	private static final String INITIAL_BITRATE						= "InitialBitrate";
	private static final String MAXIMUM_BITRATE						= "MaximumBitrate";
	private static final String VIDEO_RESOLUTION 					= "VideoResolution";
	private static final String VIDEO_PORT      					= "VideoPort";
	private static final String VIDEO_FRAME	    					= "VideoFrame";
	private static final String INITIAL_KEY_FRAME_COUNT				= "InitialKeyFrameCount";
	private static final String KEY_FRAME_INTERVAL					= "KeyFrameInterval";
	private static final String ENABLE_VIDEO						= "EnableVideo";
	
	private static final String EN_SIP_OPTION						= "EnsipOption";
	private static final String SNR_OVER_WIFI						= "SNROverWiFi";
	private static final String SNR_OVER_MOBILE_DATA				= "SNROverMobileData";
	private static final String ED_OPTION							= "EdOption";
	private static final String WIFI_CODEC							= "Codec";
	private static final String URL_CALL_TYPE						= "URLDialoutCallType";
	private static final String AUDIO_MODE 							= "Audio_Mode";
	private static final String VIRTUAL_MAC							= "VirtualMAC";
	private static final String UMC_PUSH_ENABLE   					= "uMCPushEnabled";
	private static final String DEVICE_SHARING_MODE 				= "DeviceSharingMode";
	private static final String EMERGENCY_ENABLE					= "EnableEmergency";	
	private static final String MOBILE_DATA_CODECS					= "MobileDataCodecs";
	private static final String EVAL_POLICE							= "POLICE";
	private static final String EVAL_MEDICAL 						= "MEDICAL";
	private static final String EVAL_FIRE  							= "FIRE";
	private static final String EVAL_EMERGENCY						= "EMERGENCY";	
	/**
	 * Prefix of numbered proxy keys: Proxy_<n> holds the address, while Proxy_<n>_Domain and
	 * Proxy_<n> followed by SIP_TRANSPORTS give its domain and transport. Only two-part names such
	 * as Proxy_3 count as proxy entries.
	 */
	private static final String MULTI_PROXY							= "Proxy_";	
	private static final String SIP_TRANSPORTS 						= "_SIPTransport";
	private static final String MULTIPROXY							= "MultiProxy";	
	private static final String HTTP_WEB_PROXY						= "HttpWebProxy";	
	private static final String PERSONAL_CONTACT_SERVER				= "personalcontactserver";
	private static final String LOG_LEVEL							= "LogLevel";
	private static final String ECHO_TAIL_LENGTH					= "EchoTailLength";
	private static final String SOFTWARE_AEC						= "SoftwareAEC";
	private static final String MIC_SOURCE							= "MicSource";
	private static final String INCALL_LOCK_SCREEN					= "IncallLockScreen";
	private static final String LOCK_PROFILE						= "LockProfile";
	private static final String INCALL_RELOCK_TIMER					= "IncallRelockTimer";
	
	//LDAP
	private static final String SECTION_NAME_LDAP					= "LDAP";
	private static final String LDAP_HOST      						= "LDAPAdminHost";
	private static final String LDAP_SERVER							= "LDAPServer";
	private static final String LDAP_USER							= "LDAPAdminUser";
	private static final String LDAP_PASSWORD						= "LDAPAdminPassword";
	private static final String LDAP_USE_SSL						= "LDAPUseSSL";
	private static final String LDAP_CONTACT_SEARCH_BASE			= "LDAPBase";
	private static final String LDAP_FILTER      					= "LDAPFilter";
	private static final String LDAP_CONTACT_SEARCH_SCOPE			= "LDAPScope";
	private static final String LDAP_CONTACT_ATTRIBUTE				= "LDAPAttributes";
	private static final String FILTER_REPL_STR						= "FilterReplacementString";
	private static final String	CONTACT_NAME_DISP					= "ContactNameDisplay";
	private static final String	CONTACT_NUMBER_DISP					= "ContactNumberDisplay";
	private static final String	CONTACT_EMAIL_ID					= "ContactEmailId";
	
	private static final String ED_CALL_PAUSE_COUNT					= "EdCallPauseCount";
	private static final String DIAL_WITH_SUFFIX					= "DialWithSuffix";
	
	private static final String CUST_RINGTONE_URL					= "RingToneURL";
	private static final String CUST_RINGTONE_URL_PORT				= "RingToneURLPort";
	/**
	 * Ringtone keys beginning with Ring_ or BluecodeRing_ become custom ringtone entries.
	 * RingToneURL and BluecodeRingVolume lack the underscore right after the prefix, so they are
	 * not picked up as entries.
	 */
	private static final String CUST_RING_START						= "Ring_";
	private static final String CUST_BLUE_CODE_RING					= "BluecodeRing_";
	private static final String CUST_BLUE_RING_VOL					= "BluecodeRingVolume";
	
	private static final String SUFFIX_DELIMETER					= "SuffixDelimiter";
	
	/**
	 * Device-settings store fetched during each account parse and reused to save the device
	 * settings changed there.
	 */
	static DeviceInterface DeviceData;

	/**
	 * GUI controller refreshed from ServiceManager whenever a service exists; with no running
	 * service it keeps its previous value, possibly null, so every use is guarded by a null test.
	 */
	private static GUIController guiInstance;
	/**
	 * Path of the last file that parseuMobilityINI accepted as valid; getAccountFromINI re-reads
	 * it, so that method has a file to parse only after such a call.
	 */
	private static String filePath_ = "";	
	/**
	 * SIP port appended when a Proxy value has no usable port; it starts at 5060, is replaced by a
	 * valid Port key, and keeps that value for later files that omit Port.
	 */
	private static String serverPort_ = "5060";
    
	/**
	 * A file counts as provisioning input when it exists on disk and contains an INIDetails
	 * section; the section check is done by isSectionExists, which turns read errors into false.
	 */
	public static boolean isValiduMobilityINI(String filePath) {
		return CommonUtils.isFileExists(filePath) && isSectionExists(filePath, SECTION_NAME_INI_DETAILS) && new INIFile(filePath).getStringProperty(SECTION_NAME_INI_DETAILS, SIP_SERVER).length() >= 0 ;
	}
	

	/**
	 * Parses the file anew on each call and returns true as soon as a section with exactly this
	 * name, compared with case-sensitive String.equals, is found. A null section list or any
	 * exception while reading gives false.
	 */
	public static boolean isSectionExists(String filePath, String sectionName) {
		boolean isSectionExists = false;

		try{
			if(RTCLogger.getLogger().isLogEnableFor(20000))
				RTCLogger.getLogger().info("FilePath :: " + filePath);
			
			INIFile iniParser = new INIFile(filePath);
	
			String sectionNames[] = iniParser.getAllSectionNames();
	
			if (sectionNames != null) {
				for (int index = 0; index < sectionNames.length; index++) {
					if (iniParser.getINISection(sectionNames[index]).getSecName().equals(sectionName)) {
						isSectionExists = true;
						break;
					}
				}
			}
		}
		catch (Exception ioe) {
			// The failure is only printed, so callers cannot tell a read error from a missing
			// section.
			ioe.printStackTrace();
		}

		return isSectionExists;
	}
	
	/**
	 * Returns true only when the active account was overwritten and parseAndSetuMobilityAccount
	 * ran to the end. An invalid file, a file with neither SipUserName nor SipAuthName, no active
	 * account, or a failed overwrite check all return false. isOverWriteExistingAccount selects
	 * the strict matching mode below; otherwise the URL-provisioning flag decides between the
	 * lenient and the blank-slot rules.
	 */
	public static boolean parseuMobilityINI(String iniLocation, String pageType, boolean isOverWriteExistingAccount) {
		boolean isAccountCreated = false;

		final boolean isValidOTAFile = isValiduMobilityINI(iniLocation);

		if (isValidOTAFile) {
			// Stored before the identity checks, so getAccountFromINI can later re-read this file
			// even when the account is not overwritten here.
			filePath_ = iniLocation;
			
			// Refreshed so that the provisioning prompt at the end of this method goes to the
			// current controller.
			if(ServiceManager.getInstance().getService() != null)
				guiInstance = ServiceManager.getInstance().getService().getGUIController();
			
			// Only the active account is considered; when there is none, isOverWite stays false
			// and nothing from the file is applied.
			Account account = AccountInterface.getObject().getActiveAccount();

			final INIFile iniParser = new INIFile(iniLocation);

			final String username = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_USERNAME);
			final String authname = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_AUTH_NAME);
			final String domainAddress = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_SERVER);
			final String siteTag = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SITE_TAG);			

			boolean isValidINI = true;
			boolean isOverWite = false;
			boolean isClearLictKey = false;
			
			// Neither identity given: the file is rejected and the main activity receives an
			// invalid-OTA message built from the app name.
			if(username.length() <= 0 && authname.length() <= 0) {
				isValidINI = false;
				
				final String strInvalidMessage = BizRTCContextProvider.getContext().getResources().getString(R.string.APP_NAME) + ":invalid OTA";
				
				sendMessage(strInvalidMessage);
			}
			
			if(isValidINI) {
				
				if(account != null) {
					
					if(RTCLogger.getLogger().isLogEnableFor(20000)) {
						RTCLogger.getLogger().info("INI ::" + ", Username :: " + username + " Authname :: " + authname + ", Domain ::" + domainAddress + ", " + " Account ::" + ", Username ::" + account.getStringValues(3) + ", Domain ::" + account.getStringValues(7) );					
					}
					
					// SipUserName wins over SipAuthName for matching; e.g. an empty user with auth
					// a200 makes a200 the name compared with the stored string slot 3. If this
					// name or Domain is empty, isOverWite stays false and the account is left
					// untouched.
					final String checkUsername = username.length() > 0 ? username : authname;
					
					if(checkUsername.length() > 0 && domainAddress.length() > 0) {
						final String strOldUsername = account.getStringValues(3);
						final String strOldDomain = account.getStringValues(7);					
						final String strOldSiteTag = account.getStringValues(90);
						
						// Explicit overwrite mode: the account is replaced only when its stored
						// name is non-empty and matches ignoring case, so u100 in the file matches
						// U100 on the device, but an empty stored name blocks the overwrite.
						if(isOverWriteExistingAccount) {
							if(strOldUsername.length() > 0 && strOldUsername.equalsIgnoreCase(checkUsername)) {
								isOverWite = true;
							}
							
							// A changed site tag outside LDAP authentication marks string slot 91
							// to be blanked after parsing, before the account is saved.
							if(!strOldSiteTag.equalsIgnoreCase(siteTag) && !GUIController.isLDAPAuthDone_) {
								isClearLictKey = true;
							}
						}
						else if(!GUIController.isProvisioninngOverURL_) {
							// Not provisioning over URL: the account is overwritten whenever name
							// and domain are both present.
							isOverWite = true;
						}
						else {
							// Over URL, only an empty or matching account is overwritten
							if(strOldUsername.length() > 0 && strOldUsername.equals(checkUsername)) {
								// Same user and same domain, both compared case-sensitively:
								// overwrite unless both site tags are non-empty and differ
								// ignoring case; e.g. stored A with incoming B blocks it, while
								// stored A with an empty incoming tag allows it.
								if(strOldDomain.length() > 0 && strOldDomain.equals(domainAddress)) {
									isOverWite = strOldSiteTag.length() == 0 || siteTag.length() == 0 || siteTag.equalsIgnoreCase(strOldSiteTag);
								}
								else {
									// Same user, different domain: allowed only when no domain was
									// stored and the tags agree; here an empty incoming tag does
									// not match a non-empty stored one.
									isOverWite = strOldDomain.length() == 0 && (strOldSiteTag.length() == 0 || siteTag.equalsIgnoreCase(strOldSiteTag));
								}
							}
							else {
								// Different user: allowed only onto a blank stored user whose
								// domain is empty or equal and whose site tag is empty or equal
								// ignoring case.
								isOverWite = strOldUsername.length() == 0
										&& (strOldDomain.length() == 0 || strOldDomain.equals(domainAddress))
										&& (strOldSiteTag.length() == 0 || siteTag.equalsIgnoreCase(strOldSiteTag));
							}
						}
					}
				}

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("overwite ? " + isOverWite);
				
				// After an overwrite the log level is applied, slot 91 is optionally cleared,
				// boolean slot 95 is raised in explicit mode, and then the account, dial plan,
				// proxies, ringtones and emergency lists are saved.
				if (isOverWite && account != null) {
					if(account != null ) {
						isAccountCreated = parseAndSetuMobilityAccount(account, iniParser);
					}
					
					if(AccountInterface.getObject() != null) {
						// The level applied is whatever int slot 44 now holds, which the parse may
						// just have set from LogLevel.
						RTCLogger.getLogger().setLogLevel(account.getINTValues(44));
						
						if(isClearLictKey) {
							account.setStringValues(91, "");
						}
						
						if(isOverWriteExistingAccount)
							account.setBooleanValues(95, true);
						
						// updateAccount runs before the list updates, which key their rows by the
						// account id read from long slot 1.
						AccountInterface.getObject().updateAccount(account);
						AccountInterface.getObject().reStructureDialPlan(account);
						AccountInterface.getObject().updateProxyLists(account, account.getLongValues(1));
						AccountInterface.getObject().updateCustomRingtoneData(account.getCustomRingtoneData(), account.getLongValues(1));
						AccountInterface.getObject().updateE911Lists(account, account.getLongValues(1));
					}
					
					String strSiteTag = account.getStringValues(90);
					
					// A pending tempSiteKey_ that is non-blank after trimming takes precedence
					// over the stored site tag when deciding whether to license.
					if(LicenseActivationProcess.tempSiteKey_.trim().length() > 0) {
						strSiteTag = LicenseActivationProcess.tempSiteKey_;
					}
					
					// Command 2012 goes to the core after every overwrite, before the site-tag
					// check, and the automatic-request flag is set true.
					GUIController.licenseProcess_.sendCommandToCore(2012);
					LicenseActivationProcess.isAutomaticReqSend_ = true;
					
					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("site-tag ? " + account.getStringValues(90));
					
					// With a site tag or trial left, a full license process runs when boolean slot
					// 96 is false, otherwise only command 2011 is sent; with neither, nothing more
					// happens.
					if(strSiteTag.length() > 0 || GUIController.licenseProcess_.isTrialLeft())
					{
						if(!account.getBooleanValues(96)) {
							GUIController.licenseProcess_.doLicenseProcess();
						}
						else
							GUIController.licenseProcess_.sendCommandToCore(2011);
					}
				}
				else if(guiInstance != null && GUIController.isProvisioninngOverURL_) {
					// No overwrite during URL provisioning: message 11 asks the main activity to
					// show the provisioning popup.
					guiInstance.postToMainActivity(11, "PROMPT_PROVISIONING_POPUP");
				}
			}
		}

		return isAccountCreated;
	}
	
	/**
	 * Applies a file to a caller-given account without the overwrite checks, saving or license
	 * step; the parse result is discarded and an invalid file does nothing.
	 */
	public static void parseAndSetuMobilityAccount (Account account, String iniLocation){
		boolean isValidOTAFile = isValiduMobilityINI(iniLocation);

		if (isValidOTAFile) {
			final INIFile iniParser = new INIFile(iniLocation);

			parseAndSetuMobilityAccount(account, iniParser);
		}
	}
	
	/**
	 * Re-applies the last file accepted by parseuMobilityINI to the given account, with the same
	 * validity check and without saving.
	 */
	public static void getAccountFromINI(Account account) {
		boolean isValidOTAFile = isValiduMobilityINI(filePath_);
		
		if (isValidOTAFile) {
			final INIFile iniParser = new INIFile(filePath_);

			parseAndSetuMobilityAccount(account, iniParser);
		}
	}
	
	/**
	 * Copies recognised keys into account slots in one pass. Stored proxy and emergency rows for
	 * the account are deleted at once, while the new lists are only set on the account object;
	 * parseuMobilityINI saves them later through AccountInterface. Returns true when account and
	 * parser were non-null. The closing block that may open LDAPLogin runs after the parse
	 * regardless of that result.
	 */
	private static boolean parseAndSetuMobilityAccount(Account account, INIFile iniParser) {
		boolean isAccountCreated = false;
		
		if (account != null) {

			if(iniParser != null){
				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("SetAccount :: ");
				
				// umcActivation is copied to boolean slot 60 only when present; that slot later
				// decides whether the credentials are blanked at the end of this method.
				Boolean isUmcActivation = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_ACTIVATION);
				if (isUmcActivation != null) {
					account.setBooleanValues(60, iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_ACTIVATION));
				}
				
				final String cmpAddress = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, CMP_ADDRESS);
				
				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("CMP_ADDRESS :: " + cmpAddress);			
				
				if (cmpAddress.length() > 0) {					
					account.setStringValues(98, cmpAddress);
				}
				
				final String siteTag = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SITE_TAG);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("SITE_TAG :: " + siteTag);
				
				// Over URL, a valid SiteTag replaces the stored one. Otherwise it is written only
				// into an empty slot 90 while no temporary site key is pending, so local
				// provisioning does not replace an existing tag.
				if(GUIController.isProvisioninngOverURL_) {
					if(FieldValidator.isValidSiteTag(siteTag)) {
						account.setStringValues(90, siteTag);
					}
				}					
				else if(account.getStringValues(90).length() <= 0 && LicenseActivationProcess.tempSiteKey_.length() <= 0) {
					if (FieldValidator.isValidSiteTag(siteTag)) {
						account.setStringValues(90, siteTag);
					}
				}
				
			
				// SipUserName and Password are skipped when BizRTC.isDeviceTC is set; the auth
				// name below is applied in both cases.
				if(!BizRTC.isDeviceTC){
					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("SetAccount :: ");
					
					final String sipUserName = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_USERNAME);

					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("SIP_USERNAME :: " + sipUserName);
					
					if (sipUserName.length() > 0) {
						account.setStringValues(3, sipUserName);
						account.setStringValues(2, sipUserName);
					}

					final String sipPassword = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, PASSWORD);
					if (sipPassword.length() > 0) {
						account.setStringValues(4, sipPassword);
					}
				}

				final String sipAuthName = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_AUTH_NAME);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("SIP_AUTH_NAME :: " + sipAuthName);
				
				// Runs after SipUserName, so string slot 2 ends up holding the auth name when both
				// are given; e.g. u100 and a200 leave slot 2 = a200, slot 3 = u100 and slot 6 =
				// a200. Slot 3 takes the auth name only if it is still empty.
				if (sipAuthName.length() > 0) {
					account.setStringValues(2, sipAuthName);
					account.setStringValues(6, sipAuthName);

					if (account.getStringValues(3).length() <= 0) {
						account.setStringValues(3, sipAuthName);
					}
				}

				final String displayName = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, DISPLAY_NAME);

				if (displayName.length() > 0) {
					account.setStringValues(5, displayName);
				}

				final String domainAddress = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_SERVER);
				
				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("SIP_SERVER :: " + domainAddress);
				
				// Domain and PBXDomain are accepted only when FieldValidator.isValidProxy passes;
				// an invalid value leaves the old one.
				if (domainAddress.length() > 0 && FieldValidator.isValidProxy(domainAddress)) {
					account.setStringValues(7, domainAddress);
				}
				
				final String strPBXDomain = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, PBX_DOMAIN);
				
				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("PBX_DOMAIN :: " + strPBXDomain);
				
				if (strPBXDomain.length() > 0 && FieldValidator.isValidProxy(strPBXDomain)) {
					account.setStringValues(14, strPBXDomain);
				}
				
				// Integer 1 turns the flag on and any other number turns it off; a missing key
				// leaves it alone, and SBCSetup below follows the same rule.
				if(iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, PROXY_BEHIND_NAT)!=null){
					account.setBooleanValues(12,iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, PROXY_BEHIND_NAT)==1);
				}
				
				if(iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, SBC_SETUP)!=null){
					account.setBooleanValues(152 ,iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, SBC_SETUP)==1);
				}
				
				final String strPort = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_PORT);
				
				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("SIP_PORT :: " + strPort);
				
				// Port is checked with the voice mail PIN validator and stored only in
				// serverPort_, not on the account; Proxy just below uses it, so Port must be read
				// first.
				if (strPort.length() > 0 && FieldValidator.isValidVoiceMailPin(strPort)) {
					serverPort_ = strPort;
				}

				final String proxyDomain = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, PROXY);

				if (proxyDomain.length() > 0 && FieldValidator.isValidProxy(proxyDomain)) {
					account.setBooleanValues(8, true);

					// A proxy with a valid port is stored as given. Otherwise any text after the
					// first colon is dropped and serverPort_ is appended; e.g. pbx1 with Port=5080
					// becomes pbx1:5080.
					if(isContainPort(proxyDomain)) {
						account.setStringValues(9, proxyDomain);
					}
					else {						
						account.setStringValues(9, getProxyWithoutPort(proxyDomain) + ":" + serverPort_);
					}				

					// EnableProxy, when given, decides whether the proxy just set is used.
					final String strUseProxy = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, ENABLE_PROXY);

					if (strUseProxy.length() > 0) {
						// Only the exact strings ON and 1 enable the proxy, while on, true or 0
						// disable it. An empty value keeps the enable set just above.
						account.setBooleanValues(8, (strUseProxy.equals("ON") ? true : strUseProxy.equals("1") ? true : false));
					}
				}

				final String voiceMail = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, ENTERPRISE_VOICE_MAIL);
				if (voiceMail.length() > 0 && FieldValidator.isValidVoiceMail(voiceMail)) {
					account.setStringValues(76, voiceMail);
				}
				
				final String voiceMailPin = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, ENTERPRISE_VOICE_MAIL_PIN);
				if (voiceMailPin.length() > 0) {
					account.setStringValues(77, voiceMailPin);
				}

				final String strCellNumber = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, CELL_NUMBER);
				if (strCellNumber.length() > 0 && FieldValidator.isValidCellNumber(strCellNumber)) {
					account.setStringValues(38, strCellNumber);
				}
				
				// The numeric form is used when getIntegerProperty returns a value, and it must
				// pass the validator before it is stored.
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, SIP_TRANSPORT) != null) {
					final int sipTransportType = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, SIP_TRANSPORT);
					
					if (FieldValidator.isValidEnSip(sipTransportType)) {
						account.setINTValues(26, sipTransportType);
					}
				}
				else {
					// Fallback for names: TCP, UDP and TLS in any case map to 1, 0 and 2; other
					// text changes nothing.
					final String strSipTransportType = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_TRANSPORT);
					
					if(strSipTransportType.length() > 0) {
						if(strSipTransportType.equalsIgnoreCase("TCP")) {
							account.setINTValues(26, 1);
						}
						else if(strSipTransportType.equalsIgnoreCase("UDP")) {
							account.setINTValues(26, 0);
						}
						else if(strSipTransportType.equalsIgnoreCase("TLS")) {
							account.setINTValues(26, 2);
						}						
					}
				}
				
				// Multi Proxy
				boolean isMultiProxy;
				
				// MultiProxy counts as false when absent, and only a present key is copied to
				// boolean slot 119.
				if (iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, MULTIPROXY) != null) {
					isMultiProxy = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, MULTIPROXY);
					
					account.setBooleanValues(119, isMultiProxy);
				}
				else
					isMultiProxy = false;
				
				System.out.println("MULTIPROXY :: " + isMultiProxy);
				if(RTCLogger.getLogger().isLogEnableFor(20000)) {
					RTCLogger.getLogger().info("MULTIPROXY :: " + isMultiProxy);
				}
				// Stored proxies for this account are deleted whether or not MultiProxy is on.
				ProxyListInterface.getObject().deleteProxies(account.getLongValues(1));
				
				if (isMultiProxy){
					final String[] keys = iniParser.getPropertyNames(SECTION_NAME_INI_DETAILS);

					System.out.println(" props.size "+ keys.length);
					
					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("props.size :: " + keys.length);

					List<Integer> pLists = new ArrayList<Integer>();

					// Collects the numbers from keys shaped Proxy_<n>; e.g. Proxy_2, Proxy_1 and
					// Proxy_1_Domain give [2, 1], since the domain key splits into three parts.
					// The part after the underscore must parse as a decimal int.
					for (int i = 0; i < keys.length; i++) {
						if (keys[i].startsWith(MULTI_PROXY)){
							String str[] = keys[i].split("_");
							if(2 == str.length) {
								pLists.add(Integer.parseInt(str[1]));
							}
						}
					}				
					// Sorted ascending so proxies are built in numeric order, e.g. [2, 1] becomes
					// [1, 2], and that index is stored on each proxy.
					Collections.sort(pLists);

					System.out.println(" pLists.size "+ pLists.size());

					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("pLists.size :: " + pLists.size());
					
					ArrayList<Proxy> proxyObjList = new ArrayList<Proxy>();
					
					if(pLists.size() > 0){
						// Declared outside the loop, so a proxy without its own
						// Proxy_<n>_SIPTransport key takes the transport of the previous entry,
						// starting from 0.
						int sipTransportType = 0;
						for (int i = 0; i < pLists.size(); i++) {
							System.out.println("searching " + MULTI_PROXY + pLists.get(i));

							if(RTCLogger.getLogger().isLogEnableFor(20000))
								RTCLogger.getLogger().info("searching " + MULTI_PROXY + pLists.get(i));

							final String proxyIp = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY+pLists.get(i));
							String proxyDoamin_ = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY+pLists.get(i) + "_Domain");
							
							if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY+pLists.get(i) + SIP_TRANSPORTS) != null) {
								sipTransportType = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY+pLists.get(i) + SIP_TRANSPORTS);
							}
							
							// An empty per-proxy domain falls back to the account domain in string
							// slot 7.
							if(proxyDoamin_.length() <= 0)
								proxyDoamin_ = account.getStringValues(7);
							
							// Transport numbers outside 0 to 2 are reset to 0.
							if(sipTransportType<0||sipTransportType>2){
								sipTransportType = 0;
							}
							if (FieldValidator.isValidProxy(proxyIp)) {
								String fullProxyIp;
								// A host with no colon gets :5060 appended. A trailing colon with
								// nothing after it, as in host:, splits into one part and becomes
								// host:5060. The default here is fixed at 5060, unlike the single
								// Proxy path that uses serverPort_. Addresses failing isValidProxy
								// are left out of the list.
								if(!proxyIp.contains(":")) {
									fullProxyIp = proxyIp + ":" + "5060";
								}
								else {
									String str[] = proxyIp.split(":");
									
									if(str.length < 2 || str[1] == null)
										fullProxyIp = proxyIp + "5060";
									else if(str[1].trim().length() <= 0)
										fullProxyIp = proxyIp + "5060";
									else
										fullProxyIp = proxyIp;
								}

								Proxy proxyObject = new Proxy();
								proxyObject.setAccountID(account.getLongValues(1));
								proxyObject.setProxyName(fullProxyIp);
								proxyObject.setProxyIndex(pLists.get(i));
								proxyObject.setDomainName(proxyDoamin_);
								proxyObject.setTransport(sipTransportType);

								proxyObjList.add(proxyObject);
							}
						}
					}
					else {						
						// MultiProxy is on but there are no numbered proxies: the single proxy in
						// string slot 9 becomes entry 0, but only if boolean slot 8 enabled it.
						// Its domain and transport are not set.
						if(RTCLogger.getLogger().isLogEnableFor(20000))
							RTCLogger.getLogger().info("Single Proxy !!!!!!");
						
						Proxy proxyObject = new Proxy();
						
						if(account.getBooleanValues(8))	{
							String proxyAddress = account.getStringValues(9);
								
							proxyObject.setAccountID(account.getLongValues(1));
							proxyObject.setProxyName(proxyAddress);
							proxyObject.setProxyIndex(0);

							proxyObjList.add(proxyObject);
						}
					}

					// Names, domains and transports are also stored as index-aligned arrays in
					// slots 116, 117 and 118. With no proxies nothing is written, so those slots
					// keep their old contents.
					int size = proxyObjList.size();

					if(size > 0) {
						String[] proxyNames = new String[size];
						String[] domainNames = new String[size];
						int[] transport =  new int[size];

						for (int index = 0; index < size; ++index) {
							proxyNames[index] = proxyObjList.get(index).getProxyName();
							domainNames[index] = proxyObjList.get(index).getDomainName();
							transport[index] = proxyObjList.get(index).getTransport();
						}

						account.setStringValue(116, proxyNames);
						account.setStringValue(117, domainNames);
						account.setIntArrayValue(118, transport);
						account.setProxyLists(proxyObjList);
					}
				}
				
				ArrayList<BizEmergencyNumber> eLists = new ArrayList<BizEmergencyNumber>();

				// Stored emergency numbers are removed first, and the account is given the new
				// list even when it is empty because emergency is disabled or no numbers are
				// listed.
				EmergencyListInterface.getObject().deleteEmergencyNumbers(account.getLongValues(1));
				
				// Emergency numbers are read unless EnableEmergency is present and false.
				boolean isEmergencyEnable = true;
				
				if (iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, EMERGENCY_ENABLE) != null) {
					isEmergencyEnable = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, EMERGENCY_ENABLE);
					account.setBooleanValues(163, isEmergencyEnable);
				}
				
				if(isEmergencyEnable){
					final String strPolice = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_POLICE);
					if (strPolice.length() > 0) {
						// Comma-separated values become one entry each, untrimmed; e.g. 100,101
						// gives two police entries. The categories are appended in the order
						// police, medical, fire, emergency.
						String Police[] = strPolice.split(",");
						for (int i = 0; i < Police.length; i++) {
							BizEmergencyNumber eObj = new BizEmergencyNumber();
							eObj.setTag(BizEmergencyNumber.TAG_POLICE);
							eObj.seteNumber(Police[i]);
							eLists.add(eObj);
						}
					}				

					final String strMedical = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_MEDICAL);
					if (strMedical.length() > 0) {
						String Medical[] = strMedical.split(",");
						for (int i = 0; i < Medical.length; i++) {
							BizEmergencyNumber eObj = new BizEmergencyNumber();
							eObj.setTag(BizEmergencyNumber.TAG_MEDICAL);
							eObj.seteNumber(Medical[i]);
							eLists.add(eObj);
						}
					}

					final String strFire = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_FIRE);
					if (strFire.length() > 0) {
						String Fire[] = strFire.split(",");
						for (int i = 0; i < Fire.length; i++) {
							BizEmergencyNumber eObj = new BizEmergencyNumber();
							eObj.setTag(BizEmergencyNumber.TAG_FIRE);
							eObj.seteNumber(Fire[i]);
							eLists.add(eObj);
						}
					}

					final String strEmergency = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_EMERGENCY);
					if (strEmergency.length() > 0) {
						String Emergency[] = strEmergency.split(",");
						for (int i = 0; i < Emergency.length; i++) {
							BizEmergencyNumber eObj = new BizEmergencyNumber();
							eObj.setTag(BizEmergencyNumber.TAG_EMERGENCY);
							eObj.seteNumber(Emergency[i]);
							eLists.add(eObj);
						}
					}					
				}
				
				account.setE911Lists(eLists);
					
				final String voiceMail1 = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, ENTERPRISE_VOICE_MAIL);
				if (voiceMail1.length() > 0 && FieldValidator.isValidVoiceMail(voiceMail1)) {
					account.setStringValues(76, voiceMail1);
				}

				final String voiceMailPin1 = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, ENTERPRISE_VOICE_MAIL_PIN);
				if (voiceMailPin1.length() > 0) {
					account.setStringValues(77, voiceMailPin1);
				}							

				final String strCellNumber1 = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, CELL_NUMBER);
				if (strCellNumber1.length() > 0 && FieldValidator.isValidCellNumber(strCellNumber1)) {
					account.setStringValues(38, strCellNumber1);
				}
				
				final String dnsServer = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, DNS_SERVER);
				// DNSServer must pass the domain-address check; EnableDNS is copied separately, so
				// either can change on its own.
				if (dnsServer.length() > 0 && FieldValidator.isValidDomainAddress(dnsServer)) {
					account.setStringValues(36, dnsServer);
				}					

				if (iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, ENABLE_DNS) != null) {
					account.setBooleanValues(35, iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, ENABLE_DNS));					
				}

				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, REGISTRATION_EXPIRY) != null) {
					final int sipServerExpire = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, REGISTRATION_EXPIRY);
					account.setINTValues(27, sipServerExpire);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, DTMF_MODE) != null) {
					final int dtmfMode = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, DTMF_MODE);
					if (FieldValidator.isValidEnSip(dtmfMode)) {
						account.setINTValues(21, dtmfMode);
					}
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, DTMF_DURATION) != null) {
					final int dtmfDuration = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, DTMF_DURATION);
					// The duration must also lie between 160 and 5000 inclusive, so 150 or 6000 is
					// ignored.
					if (FieldValidator.isValidEnSip(dtmfDuration) && dtmfDuration >= 160 && dtmfDuration <= 5000) {
						account.setINTValues(22, dtmfDuration);
					}
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, KEEPALIVE_WIFI) != null) {
					final int keepAliveDuration = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, KEEPALIVE_WIFI);					
					account.setINTValues(55, keepAliveDuration);	
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, KEEPALIVE_MOBILEDATA) != null) {
					final int keepAliveMobileData = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, KEEPALIVE_MOBILEDATA);					
					account.setINTValues(56, keepAliveMobileData);	
				}
				
				// DSCP values are trimmed and read as hexadecimal, e.g. 2E is stored as 46 and 10
				// as 16.
				final String strSipDscp = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_DSCP).trim();
				if (!strSipDscp.equals("") && FieldValidator.isValidDSCPValue(strSipDscp)) {
					int sipDSCPValue = Integer.parseInt(strSipDscp,16);					
					account.setINTValues(34, sipDSCPValue);					
				}
				
				final String strRtpTos = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, RTP_DSCP).trim();
				if (!strRtpTos.equals("") && FieldValidator.isValidDSCPValue(strRtpTos)) {
					int rtpDSCPValue = Integer.parseInt(strRtpTos,16);
					account.setINTValues(31, rtpDSCPValue);
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, SECURE_RTP)!=null){
					boolean useSRTP = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, SECURE_RTP);
					account.setBooleanValues(29, useSRTP);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, CLIENT_SIP_PORT) != null) {
					final int localPort = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, CLIENT_SIP_PORT);
					
					if(FieldValidator.isValidPort(localPort)) {
						account.setINTValues(28, localPort);
					}						
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, CONNECTIVITY_MODE) != null) {
					final int inCallWifiToMobileDataFailover = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, CONNECTIVITY_MODE);
					
					if(FieldValidator.isValidEnSip(inCallWifiToMobileDataFailover)) {
						account.setINTValues(33, inCallWifiToMobileDataFailover);
					}
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, WIFI_DISCONNECTION_ALERT)!=null){
					boolean wifiAlertEnable = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, WIFI_DISCONNECTION_ALERT);
					account.setBooleanValues(39, wifiAlertEnable);
				}
				
				final String strStunServer = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, STUN_SERVER);

				if (strStunServer.length() > 0 && FieldValidator.isValidProxy(strStunServer)) {
					account.setStringValues(54, strStunServer);
				}
				
				if (iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, ENABLE_ICE) != null) {
					final boolean enableICE = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, ENABLE_ICE);
					account.setBooleanValues(52, enableICE);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, HOLD_TYPE) != null) {
					final int holdTypeForWifi = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, HOLD_TYPE);
					if(FieldValidator.isValidHoldType(holdTypeForWifi)) {
						account.setINTValues(47, holdTypeForWifi);
					}
				}

				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, PTIME) != null) {
					int ptimeSize = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, PTIME);					
					
					if(FieldValidator.isValidRtpPacketization(ptimeSize)) {
						// Besides passing the validator, only 20 and 40 are accepted.
						if(ptimeSize == 20 || ptimeSize == 40) {
							account.setINTValues(32, ptimeSize);
						}
					}					
				}
			
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, TONE_LOCALIZATION) != null) {
					int toneLocalization = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, TONE_LOCALIZATION);					
					
					if (FieldValidator.isValidToneLocalization(toneLocalization)) {
						account.setINTValues(49, toneLocalization);
					}
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, ENABLE_VIDEO)!=null){
					boolean isVideoEnable = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, ENABLE_VIDEO);					
					account.setBooleanValues(101, isVideoEnable);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, VIDEO_FRAME) != null) {
					int videoFrame = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, VIDEO_FRAME);					
					
					if(FieldValidator.isValidVideoFrames(videoFrame))
						account.setINTValues(102, videoFrame);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, INITIAL_BITRATE) != null) {
					int initialBitrate = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, INITIAL_BITRATE);					
					
					if(FieldValidator.isValidVideoInitialBitrate(initialBitrate))
						account.setINTValues(103, initialBitrate);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, MAXIMUM_BITRATE) != null) {
					int maxBitrate = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, MAXIMUM_BITRATE);					
					
					if(FieldValidator.isValidVideoMaxBitrate(maxBitrate))
						account.setINTValues(104, maxBitrate);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, VIDEO_RESOLUTION) != null) {
					int videoResolution = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, VIDEO_RESOLUTION);					
					
					if(FieldValidator.isValidVideoResolution(videoResolution))
						account.setINTValues(105, videoResolution);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, VIDEO_PORT) != null) {
					int videoPort = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, VIDEO_PORT);					
					
					if(FieldValidator.isValidVideoPort(videoPort))
						account.setINTValues(106, videoPort);
				} 
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, INITIAL_KEY_FRAME_COUNT) != null) {
					int keyFrameCount = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, INITIAL_KEY_FRAME_COUNT);					
					
					if(FieldValidator.isValidInitialKeyFrameCount(keyFrameCount))
						account.setINTValues(114, keyFrameCount);
				} 
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, KEY_FRAME_INTERVAL) != null) {
					int keyFrameInterval = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, KEY_FRAME_INTERVAL);					
					
					if(FieldValidator.isValidKeyFrameInterval(keyFrameInterval))
						account.setINTValues(115, keyFrameInterval);
				} 
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_PUSH_ENABLE)!=null){
					boolean umcPush = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_PUSH_ENABLE);
					account.setBooleanValues(125, umcPush);
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, EN_SIP_OPTION) != null) {
					final int enSipOption = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, EN_SIP_OPTION);
					
					if(FieldValidator.isValidEnSip(enSipOption)) {
						account.setINTValues(83, enSipOption);
					}
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, SNR_OVER_WIFI)!=null){
					boolean enableServicesOverWifi = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, SNR_OVER_WIFI);
					account.setBooleanValues(84, enableServicesOverWifi);
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, SNR_OVER_MOBILE_DATA)!=null){
					boolean mobileData = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, SNR_OVER_MOBILE_DATA);
					account.setBooleanValues(85, mobileData);
				}
				
				if(iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, ED_OPTION)!=null){
					account.setINTValues(82, iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, ED_OPTION));
				}
				
				if(iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, URL_CALL_TYPE)!=null){
					account.setINTValues(51, iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, URL_CALL_TYPE));
				}
				
				if(iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, AUDIO_MODE)!=null){
					account.setINTValues(23, iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, AUDIO_MODE));
				}
				
				// Fetched once here; several keys below change this object, and isDeviceChanged
				// records whether the final save is needed.
				DeviceData = DeviceInterface.getObject();
				
				DeviceSettings newDeviceSettings = null;
				if(DeviceData != null)
					newDeviceSettings = DeviceData.getDeviceSettings();
				
				boolean isDeviceChanged = false;
				
				final String strVirtualMAC = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, VIRTUAL_MAC);

				// ToolReset is considered only together with a valid VirtualMAC and is
				// range-checked with the hold-type validator.
				if (strVirtualMAC.length() > 0 && FieldValidator.isValidMacAd(strVirtualMAC)) {
					if(newDeviceSettings != null) {
						newDeviceSettings.setDeviceMAC(strVirtualMAC);
						isDeviceChanged = true;
					}
					
					if(iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, TOOL_RESET)!=null) {
						final int toolReset = iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, TOOL_RESET);
						
						if(FieldValidator.isValidHoldType(toolReset)) {
							if(newDeviceSettings != null) {
								newDeviceSettings.settoolReset(toolReset);
								isDeviceChanged = true;
							}
						}
					}
				}

				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, DEVICE_SHARING_MODE)!=null){
					boolean deviceSharingMode = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, DEVICE_SHARING_MODE);
					
					// Device sharing and location sharing save the settings at once, outside the
					// isDeviceChanged flag, so the object may be written more than once in one
					// parse.
					if(newDeviceSettings != null) {
						newDeviceSettings.setDeviceSharingMode(deviceSharingMode);
						DeviceData.updateDeviceSettings(newDeviceSettings);
					}
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, START_ON_BOOT)!=null){
					GUIController.setIsStartOnBoot(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, START_ON_BOOT));					
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, LOCATION_SHARING)!=null){
					boolean locationNWSharing = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, LOCATION_SHARING);

					if(newDeviceSettings != null) { 
						newDeviceSettings.setLocationSharing(locationNWSharing);
						DeviceData.updateDeviceSettings(newDeviceSettings);
					}
				}
				
				// WiFi and mobile-data codec lists are rebuilt separately by
				// reShuffleCodecPriority into different account slots.
				final String strCodecs = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, WIFI_CODEC);
				
				if(strCodecs != null) {					
					if(strCodecs.length() > 0) {
						if(RTCLogger.getLogger().isLogEnableFor(20000))
							RTCLogger.getLogger().info("WIFI_CODEC :: " + strCodecs);
						
						reShuffleCodecPriority(account, strCodecs, true);
					}
				}				
				
				final String strMobileCodecs = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, MOBILE_DATA_CODECS);
								
				if(strMobileCodecs != null) {					
					if(strMobileCodecs.length() > 0) {
						if(RTCLogger.getLogger().isLogEnableFor(20000))
							RTCLogger.getLogger().info("MOBILE_DATA_CODECS :: " + strMobileCodecs);
						
						reShuffleCodecPriority(account, strMobileCodecs, false);
					}
				}
				
				final String strHttpWebProxy = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, HTTP_WEB_PROXY);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("HTTP_WEB_PROXY :: " + strHttpWebProxy);
				
				if(strHttpWebProxy.length() > 0) {
					account.setStringValues(151, strHttpWebProxy);
				}
				
				final String strPersonalContactServer = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, PERSONAL_CONTACT_SERVER);
				// Unlike most keys, a missing or empty personalcontactserver clears string slot
				// 164.
				if(strPersonalContactServer.length() > 0) {
					account.setStringValues(164, strPersonalContactServer);
				}
				else {
					account.setStringValues(164, "");
				}
				
				// The keys from here to the dial plan are read from GENERAL SETTINGS, not
				// INIDetails.
				if(iniParser.getBooleanProperty(SECTION_NAME_GENERAL, SOFTWARE_AEC)!=null){
					boolean isSoftwareAECEnabled = iniParser.getBooleanProperty(SECTION_NAME_GENERAL, SOFTWARE_AEC);
					account.setBooleanValues(19, isSoftwareAECEnabled); 
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_GENERAL, ECHO_TAIL_LENGTH) != null) {
					int echoTailLength = iniParser.getIntegerProperty(SECTION_NAME_GENERAL, ECHO_TAIL_LENGTH);
					
					if(FieldValidator.isValidEchoTailLength(echoTailLength)) {
						account.setINTValues(20, echoTailLength);
					}
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_GENERAL, LOG_LEVEL) != null) {
					final int logLevel = iniParser.getIntegerProperty(SECTION_NAME_GENERAL, LOG_LEVEL);
					
					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("LOG LEVEL :: " + logLevel);
					
					// Unlisted levels are kept as given
					int Level = logLevel;
					// Levels are folded onto a smaller set: 10000 becomes 0, 40000 and 50000
					// become 30000, and 0, 20000, 30000, 60000 and unlisted values pass through
					// unchanged.
					switch (logLevel) {
						case 0:
							Level = 0;
							break;
	
						case 10000:
							Level = 0;
							break;
	
						case 20000:
							Level = 20000;
							break;
	
						case 30000:
							Level = 30000;
							break;
	
						case 40000:
							Level = 30000;
							break;
	
						case 50000:
							Level = 30000;
							break;
	
						case 60000:
							Level = 60000;
							break;						
					}
					
					if(-1 != Level)
						account.setINTValues(44, Level);
				}
				
				final String strMicSource = iniParser.getStringProperty(SECTION_NAME_GENERAL, MIC_SOURCE);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("MIC_SOURCE :: " + strMicSource);
				
				if (strMicSource.length() > 0) {
					// getMicSource maps the name to a MediaRecorder source; an unknown name yields
					// -1 and is ignored.
					int micSoure = getMicSource(strMicSource);
					
					if(-1 != micSoure && newDeviceSettings != null)
					{
						newDeviceSettings.setMicSource(micSoure);
						isDeviceChanged = true;
					}
				}
				
				// Audio_Mode is read twice: as an integer from INIDetails for int slot 23 above,
				// and here as a name from GENERAL SETTINGS for the device audio mode.
				final String strAudioMode = iniParser.getStringProperty(SECTION_NAME_GENERAL, AUDIO_MODE);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("AUDIO_MODE :: " + strAudioMode);
				
				if (strAudioMode.length() > 0) {
					int audioMode = getaudioMode(strAudioMode);					
					
					if(-1 != audioMode && newDeviceSettings != null) {
						newDeviceSettings.setAudioMode(audioMode);
						isDeviceChanged = true;
					}
				}

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("isDevicemodified :: " + isDeviceChanged);
				
				// MAC, tool-reset, mic and audio changes are saved in one write, after the
				// settings are printed.
				if(isDeviceChanged) {					
					if(newDeviceSettings != null && DeviceData != null) {
						newDeviceSettings.print();
						DeviceData.updateDeviceSettings(newDeviceSettings);
					}
				}	

				if (iniParser.getIntegerProperty(SECTION_NAME_GENERAL, LOCK_PROFILE) != null) {
					final int lockProfile = iniParser.getIntegerProperty(SECTION_NAME_GENERAL, LOCK_PROFILE);
					
					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("LOCK_PROFILE :: " + lockProfile);
					
					// LockProfile sets boolean slot 113 true only for the value 1.
					account.setBooleanValues(113, lockProfile == 1 ? true : false);
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_GENERAL, INCALL_LOCK_SCREEN)!=null){
					GUIController.setIsIncallScreenLock(iniParser.getBooleanProperty(SECTION_NAME_GENERAL, INCALL_LOCK_SCREEN));					
				}
				
				if (iniParser.getIntegerProperty(SECTION_NAME_GENERAL, INCALL_RELOCK_TIMER) != null) {
					final int inCallTimer = iniParser.getIntegerProperty(SECTION_NAME_GENERAL, INCALL_RELOCK_TIMER);
					
					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("INCALL LOCK TIMER :: " + inCallTimer);
					
					// The relock timer and the in-call lock flag are global GUIController settings
					// and are not stored on the account.
					if(FieldValidator.isValidRelockTime(inCallTimer))
						GUIController.setIncallScreenLockTime(inCallTimer);
				}
					
				// Parse Dialplan Section				
				boolean isSectionFound = false;
				// Section presence is checked by exact name; without a DialPlan section the
				// account's dial plans are left untouched.
				final String sectionNames[] = iniParser.getAllSectionNames();
	
				if (sectionNames != null) {
					for (int index = 0; index < sectionNames.length; index++) {
						final String secName = sectionNames[index];
	
						if (SECTION_NAME_DIALPLAN.equals(secName)) {
							isSectionFound = true;
							break;
						}
					}
				}
	
				if (isSectionFound) {
					DialPlan newDialPlan = null;
					// The current first plan of dial plan list 81 is kept as a fallback; it is
					// replaced by the plan parsed from the file when a GUI controller is
					// available.
					ArrayList<DialPlan> dialList = account.getDialPlan(81);
					
					if(dialList.size() > 0)
						newDialPlan = dialList.get(0);
					
					if(ServiceManager.getInstance().getService() != null)
						guiInstance = ServiceManager.getInstance().getService().getGUIController();
					
					if(guiInstance != null)
						newDialPlan = guiInstance.parseDialPlanFromResource(iniParser);
					
					// List 81 is reduced to the single chosen plan, which is named Custom and made
					// active only when it is non-null.
					account.getDialPlan(81).clear();
					account.getDialPlan(81).add(newDialPlan);

					if (newDialPlan != null) {
						newDialPlan.setName("Custom");
						newDialPlan.setIsActive(1);
					}
				}
				
				
				// Parse Ringtone section 
				isSectionFound = false;
				final String ringSeactionNames[] = iniParser.getAllSectionNames();
				
				if (ringSeactionNames != null) {
					for (int index = 0; index < ringSeactionNames.length; index++) {
						final String secName = ringSeactionNames[index];
	
						if (SECTION_NAME_RINGTONE.equals(secName)) {
							isSectionFound = true;
							break;
						}
					}
				}
				
				if (isSectionFound) {
					final String customRingToneURL = iniParser.getStringProperty(SECTION_NAME_RINGTONE, CUST_RINGTONE_URL);

					if(RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("Ringtone url :: " + customRingToneURL);
					
					// The ringtone URL is trimmed before storing, and an empty value keeps the old
					// one.
					if(!customRingToneURL.equals("")) {
						account.setStringValues(121, customRingToneURL.trim());
					}
					
					if(iniParser.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_RINGTONE_URL_PORT)!=null){
						final int customRingToneURLPort = iniParser.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_RINGTONE_URL_PORT);
						
						if(RTCLogger.getLogger().isLogEnableFor(20000))
							RTCLogger.getLogger().info("Ringtone url port:: " + customRingToneURLPort);
						
						account.setINTValues(122, customRingToneURLPort);
					} else {
						// Inside a Ringtone section, a missing port resets int slot 122 to 0, and
						// a missing blue-code volume resets slot 124 to 50.
						account.setINTValues(122, 0);
					}
					
					if(iniParser.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_BLUE_RING_VOL)!=null){
						final int blueRingVolume = iniParser.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_BLUE_RING_VOL);
						
						if(RTCLogger.getLogger().isLogEnableFor(20000))
							RTCLogger.getLogger().info("Blue code ring volume:: " + blueRingVolume);
						
						account.setINTValues(124, blueRingVolume);
					} else {
						account.setINTValues(124, 50);
					}
					
					final String[] keys = iniParser.getPropertyNames(SECTION_NAME_RINGTONE);
					
					if(keys.length > 0){
						
						ArrayList<CustomRingtone> customRingtoneLists = new ArrayList<CustomRingtone>();
						
						for (int i = 0; i < keys.length; i++) {
							// Key Ring_VIP gives rule VIP, and BluecodeRing_5 gives rule 5 with
							// the blue-code flag set; the rule is the text after the first
							// underscore, so Ring_A_B keeps A_B.
							if (keys[i].startsWith(CUST_RING_START) || keys[i].startsWith(CUST_BLUE_CODE_RING)){
								final int index = keys[i].indexOf("_");
								final String ringToneRule = keys[i].substring(index+1);	
								CustomRingtone ringToneObj = new CustomRingtone();
								final String ringToneName = iniParser.getStringProperty(SECTION_NAME_RINGTONE, keys[i]).trim();																	
								
								// Keys with an empty value are skipped. The new list replaces the
								// account's ringtone list whenever the section has at least one
								// key, even if no entry survives.
								if(!ringToneName.equals("")) {
									if(keys[i].startsWith(CUST_BLUE_CODE_RING))
										ringToneObj.setIsBlueCodeRingEnable(true);
									
									if(RTCLogger.getLogger().isLogEnableFor(20000))
										RTCLogger.getLogger().info("Property name :: " + keys[i]);
									
									ringToneObj.setRingToneName(ringToneName);
									ringToneObj.setRingToneRule(ringToneRule);
																	
									customRingtoneLists.add(ringToneObj);
								}						
							}
						}
						
						account.setCustomRingtoneData(customRingtoneLists);
					}					
				}				
				
				// LDAP Section parsing
				
				final String strLDAPHost = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, LDAP_HOST);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("LDAP_HOST :: " + strLDAPHost);
				
				// The LDAP values are looked up in INIDetails, not in the LDAP section. Only the
				// host is validated; the other strings are copied when non-empty.
				if (strLDAPHost.length() > 0 && FieldValidator.isValidDomainAddress(strLDAPHost)) {
					account.setStringValues(143, strLDAPHost);
				}

				final String strLDAPServer = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, LDAP_SERVER);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("LDAP_SERVER :: " + strLDAPServer);
				
				if (strLDAPServer.length() > 0) {
					account.setStringValues(136, strLDAPServer);
				}

				final String strLDAPUser = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, LDAP_USER);

				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("LDAP_USER :: " + strLDAPUser);
				
				if (strLDAPUser.length() > 0) {
					account.setStringValues(137, strLDAPUser);
				}
				
				final String strLDAPPassword = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, LDAP_PASSWORD);
				if (strLDAPPassword.length() > 0) {
					account.setStringValues(138, strLDAPPassword);
				}
				
				if(iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, LDAP_USE_SSL)!=null){
					boolean isEnableLDAPOverSSL = iniParser.getBooleanProperty(SECTION_NAME_INI_DETAILS, LDAP_USE_SSL);
					account.setBooleanValues(139, isEnableLDAPOverSSL); 
				}
				
				final String strLDAPSearchBase = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, LDAP_CONTACT_SEARCH_BASE);

				if (strLDAPSearchBase.length() > 0) {
					account.setStringValues(140, strLDAPSearchBase);
				}
				
				final String strLDAPSearchFilter = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, LDAP_FILTER);

				if (strLDAPSearchFilter.length() > 0) {
					account.setStringValues(144, strLDAPSearchFilter);
				}				
				
				// The search scope is copied as an integer without a range check.
				if (iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, LDAP_CONTACT_SEARCH_SCOPE) != null) {
					account.setINTValues(141, iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, LDAP_CONTACT_SEARCH_SCOPE));
				}	
				
				final String strLDAPAttrib = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, LDAP_CONTACT_ATTRIBUTE);

				if (strLDAPAttrib.length() > 0) {
					account.setStringValues(142, strLDAPAttrib);
				}				
				
				final String strFilterReplacementString = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, FILTER_REPL_STR);

				if (strFilterReplacementString.length() > 0) {
					account.setStringValues(145, strFilterReplacementString);
				}
				
				final String strContactNameDisplay = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, CONTACT_NAME_DISP);

				if (strContactNameDisplay.length() > 0) {
					account.setStringValues(146, strContactNameDisplay);
				}
				
				final String strContactNumberDisplay = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, CONTACT_NUMBER_DISP);

				if (strContactNumberDisplay.length() > 0) {
					account.setStringValues(147, strContactNumberDisplay);
				}
				
				final String strContactEmailId = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, CONTACT_EMAIL_ID);

				if (strContactEmailId.length() > 0) {
					account.setStringValues(148, strContactEmailId);
				}
				//End of LDAP Section
				
				if(iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, ED_CALL_PAUSE_COUNT)!=null){
					account.setINTValues(42, iniParser.getIntegerProperty(SECTION_NAME_INI_DETAILS, ED_CALL_PAUSE_COUNT));
				}
				
				final String strDialWithSuffix = iniParser.getStringProperty(SECTION_NAME_INI_DETAILS, DIAL_WITH_SUFFIX);
				if (strDialWithSuffix.length() > 0) {
					account.setStringValues(41, strDialWithSuffix);
				}
				                  
				// Set once the whole pass has run; validators that reject single keys do not stop
				// it.
				isAccountCreated = true;
			}
		}
		
		// When boolean slot 60 is on, string slots 3 and 4 are blanked, which then satisfies the
		// check below.
		if(account.getBooleanValues(60)) {
			account.setStringValues(3, "");
			account.setStringValues(4, "");
		}
		
		final String strSipUsername = account.getStringValues(3);
		final String strAuthname = account.getStringValues(4);
		
		// With both slots 3 and 4 empty, LDAPLogin is started as a new task from the application
		// context.
		if(strSipUsername.length() <= 0 && strAuthname.length() <= 0) {
			Intent loginIntent = new Intent(BizRTCContextProvider.getContext(), LDAPLogin.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BizRTCContextProvider.getContext().startActivity(loginIntent);
		}
		
		return isAccountCreated;
	}
	
	/**
	 * Wraps the text in a Message with what = 8 for the main activity; it is dropped if no
	 * MainActivity instance exists.
	 */
	private static void sendMessage(final String strMessage) {
		Message message = Message.obtain();
		message.what = 8;
		message.obj = strMessage;
		
		if(MainActivity.getInstance() != null) 			
			MainActivity.getInstance().sendData(message);
	}
	
	/**
	 * Matches CAMCORDER, DEFAULT, VOICE_COMMUNICATION and VOICE_RECOGNITION ignoring case; any
	 * other name returns -1.
	 */
	private static int getMicSource(final String strMicSource) {
		int micSource = -1;
		if(strMicSource.equalsIgnoreCase("CAMCORDER"))
			micSource = MediaRecorder.AudioSource.CAMCORDER;
		else if(strMicSource.equalsIgnoreCase("DEFAULT"))
			micSource = MediaRecorder.AudioSource.DEFAULT;
		else if(strMicSource.equalsIgnoreCase("VOICE_COMMUNICATION"))
			micSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		else if(strMicSource.equalsIgnoreCase("VOICE_RECOGNITION"))
			micSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		
		return micSource;
	}
		
	/**
	 * Accepts Normal, In Call or In_Call, and In Communication or In_Communication, ignoring case,
	 * and maps them to AudioManager modes; other text returns -1.
	 */
	private static int getaudioMode(final String strMode) {
		int audioMode = -1;
		if(strMode.equalsIgnoreCase("Normal"))
			audioMode = AudioManager.MODE_NORMAL;
		else if(strMode.equalsIgnoreCase("In Call") || strMode.equalsIgnoreCase("In_Call"))
			audioMode = AudioManager.MODE_IN_CALL;
		else if(strMode.equalsIgnoreCase("In Communication") || strMode.equalsIgnoreCase("In_Communication"))
			audioMode = AudioManager.MODE_IN_COMMUNICATION;
		
		return audioMode;
	}
	
	/**
	 * Turns a comma-separated list of codec numbers into three parallel comma strings: order,
	 * selected flags and enabled flags. Listed codecs come first in the given order, selected and
	 * enabled. Default codecs that were not listed follow unselected, with value 2 disabled and
	 * the rest enabled, and disabled entries are moved to the end. Null or empty input changes
	 * nothing.
	 */
	public static void reShuffleCodecPriority(Account account, String strCodecs, boolean is_WifiCodecPriority) {
		if(strCodecs != null) {
			if (strCodecs.length() > 0) {
				Vector<Codec> enableLists = new Vector<Codec>();
				Vector<Codec> disableLists = new Vector<Codec>();
				HashMap<String, String> codecIndexMap = new HashMap<String, String>();
				
				// Maps codec numbers from the file to internal codec values; a number missing from
				// this table is skipped.
				codecIndexMap.put("8", 	 "1");
				codecIndexMap.put("0",   "0");
				codecIndexMap.put("18",  "2");
				codecIndexMap.put("9",   "3");
				
				// Both WiFi and mobile-data lists use the same default set and order for the
				// codecs the file omits.
				String[] defaultoptionValues = null;
				if (is_WifiCodecPriority) {
					defaultoptionValues = "2,3,1,0".split(",");
				} else {
					defaultoptionValues = "2,3,1,0".split(",");
				}

				Vector<Codec> codecListsVectors = new Vector<Codec>();

				final String[] cl = strCodecs.split(",");
				
				ArrayList<String> uniqueChars = new ArrayList<String>();
				
				// Removes duplicates after trimming and keeps the first occurrence; e.g. 18, 0, 18
				// becomes [18, 0].
				for(int index_=0; index_ < cl.length; index_++) {					
					if(!uniqueChars.contains(cl[index_].trim()))
						uniqueChars.add(cl[index_].trim());					
				}
				
				if (cl.length > 0) {
					for (int i = 0; i < uniqueChars.size(); i++) {
						final String strCodecValueString = codecIndexMap.get(uniqueChars.get(i));
						if(RTCLogger.getLogger().isLogEnableFor(40000))
							RTCLogger.getLogger().error("====== :: " + strCodecValueString);
						// a number not in the table names no codec
						if (strCodecValueString == null)
							continue;
						
						// Codecs named in the file are marked both selected and enabled.
						Codec cObj = new Codec(strCodecValueString, "1", "1");

						codecListsVectors.add(cObj);
					}

					// Appends each default value not yet present; e.g. input 18,0 yields values 2
					// and 0 from the file, then 3 and 1 are added unselected but enabled.
					for (int index = 0; index < defaultoptionValues.length; index++) {
						boolean isFound = false;
						String str = defaultoptionValues[index];						
						
						for (int j = 0; j < codecListsVectors.size(); j++) {
							if (str.equals(codecListsVectors.get(j).codecintValue)) {
								isFound = true;
								break;
							}
						}

						if (!isFound) {
							// Value 2, when not listed, is added both unselected and disabled, so
							// it is moved to the end below.
							if (str.equals("2"))
								codecListsVectors.add(new Codec(str, "0", "0"));
							else
								codecListsVectors.add(new Codec(str, "0", "1"));
						}

					}
				}
				
				// Splits the list into enabled and then disabled entries, keeping order within
				// each. Example: input 0 gives 0(1,1), 2(0,0), 3(0,1), 1(0,1), reordered to
				// 0,3,1,2 with selected flags 1,0,0,0 and enabled flags 1,1,1,0.
				for (int i = 0; i < codecListsVectors.size(); i++) {
					if (codecListsVectors.get(i).isEnable.equals("1"))
						enableLists.add(new Codec(codecListsVectors.get(i).codecintValue, codecListsVectors.get(i).checkvalue, codecListsVectors.get(i).isEnable));
					else
						disableLists.add(new Codec(codecListsVectors.get(i).codecintValue, codecListsVectors.get(i).checkvalue, codecListsVectors.get(i).isEnable));
				}
				
				codecListsVectors.removeAllElements();

				for (int i = 0; i < enableLists.size(); i++) {
					codecListsVectors.add(new Codec(enableLists.get(i).codecintValue, enableLists.get(i).checkvalue, enableLists.get(i).isEnable));
				}
				
				enableLists.removeAllElements();

				for (int i = 0; i < disableLists.size(); i++) {
					codecListsVectors.add(new Codec(disableLists.get(i).codecintValue,disableLists.get(i).checkvalue,disableLists.get(i).isEnable));
				}
				disableLists.removeAllElements();

				// Joins the three fields with commas and no trailing comma; input 18,0 yields
				// order 2,0,3,1, selected 1,1,0,0 and enabled 1,1,1,1.
				String orderingStr = "";
				String codecSlctedStr = "";
				String isEnableStr = "";

				for (int i = 0; i < codecListsVectors.size(); i++) {
					orderingStr += codecListsVectors.get(i).codecintValue;
					codecSlctedStr += codecListsVectors.get(i).checkvalue;
					isEnableStr += codecListsVectors.get(i).isEnable;
					
					if (i < codecListsVectors.size() - 1){
						orderingStr +=  (",");
						codecSlctedStr += (",");
						isEnableStr += (",");
					}
				}
				
				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("codec saving [" + orderingStr + "] = [" + codecSlctedStr + "] = [" + isEnableStr + "]");
					
				// WiFi results go to string slots 15, 16 and 24, and mobile-data results to 17, 18
				// and 25.
				if (is_WifiCodecPriority){
					account.setStringValues(15, orderingStr);
					account.setStringValues(16,codecSlctedStr);
					account.setStringValues(24,isEnableStr);
				} else{
					account.setStringValues(17, orderingStr);
					account.setStringValues(18,codecSlctedStr);
					account.setStringValues(25,isEnableStr);
				}
			}
		}		
	}
	
	/**
	 * True only when the text has a colon and the part after the first colon passes
	 * FieldValidator.isValidPort. E.g. pbx1:5080 can be true, while pbx1 and pbx1: are false,
	 * because split drops the empty trailing part.
	 */
	public static boolean isContainPort(final String proxyName) {
		boolean isPortExist = false;
		
		if(proxyName.contains(":")) {
			String str[] = proxyName.split(":");
			
			if(str.length > 1 && str[1] != null) {
				if(FieldValidator.isValidPort(str[1])) 
					isPortExist = true;
			}
		}
		
		return isPortExist;
	}
	
	/**
	 * Returns the text before the first colon, or the whole text when there is none; e.g. pbx1:abc
	 * gives pbx1.
	 */
	public static String getProxyWithoutPort(final String proxyName) {
		String str = "";
		
		if(proxyName.contains(":")){
			int index = proxyName.indexOf(":");
			
			str = proxyName.substring(0, index);
		}
		else {
			str = proxyName;
		}
			
		
		return str;
	}	
}
