/*
 * Applies a provisioning INI file to the active SIP account. It checks that the file exists and
 * has a BIZFMS section, then copies validated values from the BIZFMS, Advanced, Device and
 * Ringtone sections into numbered slots of an Account, rebuilding its proxy, emergency-number,
 * dial-plan, codec and ringtone data. parseBasicBIZINI and parseBIZINI decide whether to apply the
 * file or open the login popup, then save the account through AccountInterface and restart it
 * through the GUIController; parseAndSetBIZAccount only fills the given account. All three go
 * through the private parseAndSetBizAccount, and setGuicontrollerInstance must run before any file
 * with a DialPlan section is applied.
 */
package com.alnevex.bizrtc;

import android.content.Intent;

import com.bizrtc.swig.RTCLogger;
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
import com.alnevex.bizrtc.gui.Proxy;
import com.alnevex.bizrtc.gui.dialplan.DialPlan;
import com.alnevex.bizrtc.gui.license.LicenseAlert;
import com.alnevex.bizrtc.gui.nec.LoginPopup;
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
 * Has only static members and is used without instances, so each parse reads and overwrites the
 * class-wide fields left by the previous one.
 */
public class BizOTAReceiver {
	/**
	 * Section that isValidBIZINI requires; the account identity, proxy, emergency, push and
	 * contact-server keys are read from it.
	 */
	private static final String SECTION_NAME_INI_DETAILS = "BIZFMS";
	private static final String SECTION_NAME_DIALPLAN = "DialPlan";
    /**
     * Section holding the transport, DNS, DTMF, media, video, logging, LDAP and dial-suffix keys.
     */
    private static final String SECTION_NAME_ADVANCED = "Advanced";
    /**
     * Section holding the audio mode and the device settings that are kept outside the account.
     */
    private static final String SECTION_NAME_DEVICE = "Device";
    /**
     * Optional section for the ringtone URL, its port, the blue-code volume and the per-rule
     * ringtones.
     */
    private static final String SECTION_NAME_RINGTONE = "Ringtone";
    private static final String SECTION_NAME_LDAP = "LDAP";
	
	/**
	 * Set by parseBIZINI, parseBasicBIZINI and parseAndSetBIZAccount and read by the dial-plan
	 * step, so it holds the path of the last of those calls.
	 */
	private static String filePath_ = "";
	/**
	 * Default port appended to a single Proxy value that has none. It starts at 5060 and is
	 * replaced only by a Port key that FieldValidator accepts; being static, the last accepted
	 * Port carries into later parses of files that have none.
	 */
	private static String serverPort_ = "5060";
	
	/**
	 * Keys of the BIZFMS section; each value goes into the account slot named where
	 * parseAndSetBizAccount reads it.
	 */
	private static final String UMC_ACTIVATION = "umcActivation";
	private static final String SIP_USERNAME = "SipUserName";
	private static final String DISPLAY_NAME = "DisplayName";
	private static final String SIP_AUTH_NAME = "SipAuthName";
	private static final String SIP_SERVER = "Domain";
	private static final String PBX_DOMAIN = "PBXDomain";
	private static final String PASSWORD = "Password";
	private static final String PROXY = "Proxy";
	private static final String PROXY_BEHIND_NAT = "ProxyBehindNAT";
	private static final String SBC_SETUP = "SBCSetup";
	private static final String ENABLE_PROXY = "EnableProxy";
	private static final String SIP_PORT = "Port";
	private static final String MULTIPROXY = "MultiProxy";
	/**
	 * Prefix of the numbered proxy keys Proxy_N, which have companion keys Proxy_N_Domain and
	 * Proxy_N followed by the transport suffix below.
	 */
	private static final String MULTI_PROXY = "Proxy_";
	/**
	 * Appended after the proxy index, which gives keys such as Proxy_2_SIPTransport.
	 */
	private static final String SIP_TRANSPORTS = "_SIPTransport";
	/**
	 * Advanced-section key for the account's own SIP transport, separate from the per-proxy
	 * transport above.
	 */
	private static final String SIP_TRANSPORT = "SipTransport";
	/**
	 * Ringtone-section key prefixes; the text after the first underscore becomes the ringtone
	 * rule.
	 */
	private static final String CUST_BLUE_CODE_RING = "BluecodeRing_";
	private static final String CUST_RING_START = "Ring_";
	
	/*EMERGENCY TAGS*/
	private static final String EVAL_POLICE = "POLICE";
	private static final String EVAL_MEDICAL = "MEDICAL";
	private static final String EVAL_FIRE = "FIRE";
	private static final String EVAL_EMERGENCY = "EMERGENCY";
	/**
	 * When this key is absent, emergency numbers are still loaded; only an explicit false skips
	 * them.
	 */
	private static final String EMERGENCY_ENABLE = "EnableEmergency";
		
	/**
	 * Cleared on the account when the key is missing or empty, unlike most other keys.
	 */
	private static final String PERSONAL_CONTACT_SERVER = "personalcontactserver";
	
	private static final String ENTERPRISE_VOICE_MAIL = "EnterpriseVoiceMail";
	private static final String ENTERPRISE_VOICE_MAIL_PIN = "EnterpriseVoiceMailPin";
	private static final String CELL_NUMBER = "CellNumber";
	private static final String DNS_SERVER = "DNSServer";
	private static final String ENABLE_DNS = "EnableDNS";
	private static final String REGISTRATION_EXPIRY = "RegistrationExpiry";
	private static final String DTMF_MODE = "DTMFMode";
	private static final String DTMF_DURATION = "DTMFDuration";
	private static final String KEEPALIVE_WIFI = "KeepAliveWiFi";
	private static final String KEEPALIVE_MOBILEDATA = "KeepAliveMobileData";
	private static final String SIP_DSCP = "SipDSCP";
	private static final String RTP_DSCP = "RTPDSCP";
	private static final String SECURE_RTP = "SecureRTP";
	private static final String CLIENT_SIP_PORT = "ClientSipPort";
	private static final String CONNECTIVITY_MODE = "ConnectivityMode";
	private static final String WIFI_DISCONNECTION_ALERT = "WiFiDisconnectionAlert";
	private static final String STUN_SERVER = "StunServer";
	private static final String ENABLE_ICE = "EnableIce";
	private static final String HOLD_TYPE = "HoldType";
	private static final String WIFI_CODEC = "Codec";
	private static final String MOBILE_DATA_CODECS = "MobileDataCodecs";
	private static final String PTIME = "PacketizationInterval";
	private static final String SOFTWARE_AEC = "SoftwareAEC";
	private static final String ECHO_TAIL_LENGTH = "EchoTailLength";
	private static final String TONE_LOCALIZATION = "ToneLocalization";
	private static final String ENABLE_VIDEO = "EnableVideo";
	private static final String VIDEO_FRAME = "VideoFrame";
	private static final String INITIAL_BITRATE = "InitialBitrate";
	private static final String MAXIMUM_BITRATE = "MaximumBitrate";
	private static final String VIDEO_RESOLUTION = "VideoResolution";
	private static final String VIDEO_PORT = "VideoPort";
	private static final String INITIAL_KEY_FRAME_COUNT = "InitialKeyFrameCount";
	private static final String KEY_FRAME_INTERVAL = "KeyFrameInterval";
	private static final String EN_SIP_OPTION = "EnsipOption";
	private static final String SNR_OVER_WIFI = "SNROverWiFi";
	private static final String SNR_OVER_MOBILE_DATA = "SNROverMobileData";
	private static final String ED_OPTION = "EdOption";
	private static final String LOCK_PROFILE = "LockProfile";
	private static final String HTTP_WEB_PROXY = "HttpWebProxy";
	private static final String LOG_LEVEL = "LogLevel";
	private static final String URL_CALL_TYPE = "URLDialoutCallType";
	
	/**
	 * These LDAP keys are read from the Advanced section and overwrite the account only when
	 * non-empty.
	 */
	private static final String LDAP_HOST = "LDAPAdminHost";
	private static final String LDAP_SERVER = "LDAPServer";
	private static final String LDAP_USER = "LDAPAdminUser";
	private static final String LDAP_PASSWORD = "LDAPAdminPassword";
	private static final String LDAP_USE_SSL = "LDAPUseSSL";
	private static final String LDAP_CONTACT_SEARCH_BASE = "LDAPBase";
	private static final String LDAP_FILTER = "LDAPFilter";
	private static final String LDAP_CONTACT_SEARCH_SCOPE = "LDAPScope";
	private static final String LDAP_CONTACT_ATTRIBUTE = "LDAPAttributes";
	private static final String FILTER_REPL_STR = "FilterReplacementString";
	private static final String CONTACT_NAME_DISP = "ContactNameDisplay";
	private static final String CONTACT_NUMBER_DISP = "ContactNumberDisplay";
	private static final String CONTACT_EMAIL_ID = "ContactEmailId";	
	
	private static final String ED_CALL_PAUSE_COUNT = "EdCallPauseCount";
	private static final String DIAL_WITH_SUFFIX = "DialWithSuffix";
	private static final String SUFFIX_DELIMITER = "SuffixDelimiter";

	
	/**
	 * AudioMode is the only Device-section key stored on the account; the others go to
	 * DeviceSettings or to GUIController statics.
	 */
	private static final String AUDIO_MODE = "AudioMode";
	
	private static final String VIRTUAL_MAC = "VirtualMAC";  
	private static final String DEVICE_SHARING_MODE = "DeviceSharingMode";
	private static final String IN_CALL_LOCK_SCREEN = "IncallLockScreen";
	private static final String IN_CALL_RELOCK_TIMER = "IncallRelockTimer";
	/**
	 * Read only when VirtualMAC is present and valid.
	 */
	private static final String TOOL_RESET = "ToolReset";
	private static final String LOCATION_SHARING = "EnableLocationSharing";
	private static final String UMC_PUSH_ENABLE = "uMCPushEnabled";
	
	/**
	 * Ringtone-section keys; when the section exists, a missing port becomes 0 and a missing
	 * volume becomes 50.
	 */
	private static final String CUST_RINGTONE_URL = "RingToneURL";
	private static final String CUST_RINGTONE_URL_PORT = "RingToneURLPort";
	private static final String CUST_BLUE_RING_VOL = "BluecodeRingVolume";
	
	
	/**
	 * Used to parse the DialPlan section and set through setGuicontrollerInstance.
	 */
	private static GUIController guiInstance;
	/**
	 * Reassigned from DeviceInterface.getObject() on every account parse and used to save
	 * DeviceSettings.
	 */
	static DeviceInterface DeviceData;
	
	/**
	 * Stores the controller that parseAndSetBizAccount asks to read the dial plan, so it must be
	 * called before any file with a DialPlan section is applied.
	 */
	public static void setGuicontrollerInstance(GUIController guictrl)
	{
		guiInstance = guictrl;
	}
	
	//Basic BIZ Validator
	public static  boolean isValidBIZINI(String filePath) 
	{
		// The result is true only when the file exists and isSectionExists finds BIZFMS. The
		// Domain length test admits zero, so an empty Domain still passes.
		boolean isValidINI = false;
		boolean isSectionExists = false;
		String domain = "";
		
		// Checking that the file exists first means isSectionExists and INIFile are only given a
		// path that is present.
		isSectionExists = CommonUtils.isFileExists(filePath);
		
		if(isSectionExists)
		{
			isSectionExists = isSectionExists(filePath, SECTION_NAME_INI_DETAILS);
		}
		
		INIFile iniObject = null;
		if (isSectionExists) 
		{
	        iniObject = new INIFile(filePath);
	        
	        domain = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_SERVER);
		}
		
		if(isSectionExists)
		{
			if(domain.length() >= 0)
			{
				isValidINI = true;
			}
		}	
			
		return isValidINI;
	}
	
	//Basic BIZ INI File parser
	public static boolean parseBasicBIZINI(String filePath) 
	{
		// Returns true once an active account without uMC activation has been examined, whether or
		// not the file was applied. Returns false when the file is invalid, when no account is
		// active, or when slot 60, set from umcActivation, is true.
		boolean ret = false;
		
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug( "==>");
		} 
		
		if (isValidBIZINI(filePath)) 
		{
	        Account a = AccountInterface.getObject().getActiveAccount();
	        
	        // A null result, whether from a missing account or an unset slot, counts as not
	        // activated in the next test.
	        Boolean isEnterprise = (a != null) ? a.getBooleanValues(60) : null;
			
			// an account with uMC activation is left untouched
			if (null != a && (isEnterprise == null || !isEnterprise)) 
			{
				
				INIFile iniObject = new INIFile(filePath);
				// Set before parsing so that the dial-plan step reads this same file.
				filePath_ = filePath;
				
				String iniUserName = "";
				String iniDomain = "";
				
				String accountUserName = "";
				String accountDomain = "";
				// Becomes true only when the file has no username and the stored account already
				// has both a username and a domain; in that case the file is skipped, and in every
				// other case it is applied.
				boolean isDataChecked = false;
				
				// Set only when the file has no username and the stored account has a username but
				// a blank domain; only then is the account restarted after saving.
				boolean isFromGUI = false;
				
				accountUserName = a.getStringValues(3);
				iniUserName = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_USERNAME);
				
				accountDomain = a.getStringValues(7);
				iniDomain = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_SERVER);
				
				if (RTCLogger.getLogger().isLogEnableFor(20000)) {
					RTCLogger.getLogger().info( "INI ::, Username :: " + iniUserName + ", Domain ::" + iniDomain + ",  Account ::, Username ::" + accountUserName + ", Domain ::" + accountDomain );
				} 
				
				// With no SipUserName in the file, a blank stored username opens the login popup
				// but the file is still applied below, a stored username with a blank domain is
				// applied and then restarted, and a stored username with a domain skips the file.
				// With a SipUserName, the file is always applied.
				if(iniUserName.length() <= 0)
				{
					if (RTCLogger.getLogger().isLogEnableFor(20000)) 
					{
						RTCLogger.getLogger().info(" no user found from ini");
					} 
					
					if(accountUserName.length() <= 0)
					{
						// Any open license alert is closed before the login popup starts.
						// FLAG_ACTIVITY_NEW_TASK lets it start from a context that may not be an
						// activity.
						if(LicenseAlert.getInstace()!= null)
						{
							LicenseAlert.getInstace().finish();
						}
						
						Intent intent = new Intent(BizRTCContextProvider.getContext(), LoginPopup.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BizRTCContextProvider.getContext().startActivity(intent);
						
						isDataChecked = false;
					}
					else
					{
						if (RTCLogger.getLogger().isLogEnableFor(20000)) 
						{
							RTCLogger.getLogger().info(" account already configured");
						}
						
						if (accountDomain.trim().length() <= 0) 
						{                           
							isFromGUI = true;
						}
						else
						{
							isDataChecked = true;
						}
					}
				}
				
				if(!isDataChecked)
				{
					// parseAndSetBizAccount returns false only for a null INIFile, and the one
					// passed here is freshly built, so the save branch runs on every parse.
					if(parseAndSetBizAccount(a, iniObject))
					{
						if (RTCLogger.getLogger().isLogEnableFor(20000)) 
						{
							RTCLogger.getLogger().info(" saving the account !!! ");
						}
						
						// Slot 44 holds the log level that the LogLevel key may have just changed,
						// so the logger follows the file at once.
						int logLevel = a.getINTValues(44);
	                    RTCLogger.getLogger().setLogLevel(logLevel);
	                    
	                    // Unlike parseBIZINI, only the account row, the dial plan and the proxy
	                    // lists are written back here; custom ringtones and emergency numbers set
	                    // on the account are not saved through this path.
	                    if (AccountInterface.getObject() != null) {
	                    	AccountInterface.getObject().updateAccount(a);
	            			AccountInterface.getObject().reStructureDialPlan(a);
	            			AccountInterface.getObject().updateProxyLists(a, a.getLongValues(1));
	            		}
	                    
	                    // Deactivating and then activating brings the account up again with the
	                    // values just saved.
	                    if(isFromGUI)
	                    {
	                    	if(ServiceManager.getInstance().getService() != null)
							{
								GUIController guicontroller = ServiceManager.getInstance().getService().getGUIController();
								
								if (guicontroller != null) 
								{
									guicontroller.deactivateActiveAccount();
									guicontroller.activateActiveAccount();
								}
							}
	                    }
					}
					else
					{
						if (RTCLogger.getLogger().isLogEnableFor(20000)) 
						{
							RTCLogger.getLogger().info(" parsing error :: BIZ Basic INI " );
						}
					}
				}
				else
				{
					if (RTCLogger.getLogger().isLogEnableFor(20000)) 
					{
						RTCLogger.getLogger().info( "parsing error :: Ignore parsing" );
					}
				}	
			
				// Reached for every active account without uMC activation, including the skipped
				// and login-popup cases.
				ret = true;
			}
		}
		
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug( "<== :: " + ret);
		} 
		
		return ret;
	}
	
	/**
	 * Opens the file with INIFile and compares each section's own name with sctName using
	 * case-sensitive equals. Any exception, such as one from reading the file, is printed and
	 * leaves the answer false.
	 */
	public static boolean isSectionExists(String filePath, String sctName)
	{
		 boolean isSectionAvailable = false;
		 
		 try {
			
			 INIFile iniObject = null;
			 
			 String[] allSections = null;
			 
			 if (RTCLogger.getLogger().isLogEnableFor(20000)){
				
				 RTCLogger.getLogger().info("FilePath :: " + filePath);
			 }
		 
			 iniObject = new INIFile(filePath);
			 allSections = iniObject.getAllSectionNames();
			 if (allSections !=null)
			 {
				 for (int i=0;i<allSections.length;i++)
				 {
					 if (iniObject.getINISection(allSections[i]).getSecName().equals(sctName))
					 {
						 isSectionAvailable = true;
						 break;
					 }
				 }
			 }
		 } catch (Exception e){
			 e.printStackTrace();
		 }
		 return isSectionAvailable;
	}

    /**
     * Applies the file only when its BIZFMS section has both SipUserName and Domain; otherwise it
     * opens the login popup if the stored account lacks either value. Unlike parseBasicBIZINI, it
     * does not check the account's umcActivation flag, it also saves custom ringtones and
     * emergency numbers, and it always restarts the account after applying. Returns the result of
     * parseAndSetBizAccount, or false when nothing was applied.
     */
    public static boolean parseBIZINI(String filePath, String extra) 
    {
        boolean ret = false;
		
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug( "==>");
		}
		
		if (isValidBIZINI(filePath))
		{
			String accountUserName = "";
			String accountDomain = "";
						
		    Account a = null;
		    
		    // Kept for the dial-plan step in parseAndSetBizAccount, which reads the file again
		    // through this path; parseBasicBIZINI and parseAndSetBIZAccount set it as well.
		    filePath_ = filePath;
		    
		    if(AccountInterface.getObject().getActiveAccount() != null)
		    {
		    	a = AccountInterface.getObject().getActiveAccount();
		    }
			
			INIFile iniObject = new INIFile(filePath);
			
			String userName = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_USERNAME);
			String domain = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_SERVER);
					
			if (null != a) 
			{
				accountUserName = a.getStringValues(3);
				accountDomain = a.getStringValues(7);
				
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info(" primary details from INI [ Username :: " + userName + ", Domain ::" + domain  + "]");
					RTCLogger.getLogger().info(" database details [ Username ::" + accountUserName + ", Domain ::"+ accountDomain + "]");
				}
			
				if(((userName.length() != 0) && (domain.length() != 0)))
				{
					if (RTCLogger.getLogger().isLogEnableFor(20000)) 
					{
						RTCLogger.getLogger().info( "trying to set received data from INI....");
					}
					
					// The account is saved and restarted below whatever this returns.
					ret = parseAndSetBizAccount(a, iniObject);
					
					// Slot 95 is set to true only on this path, not by parseBasicBIZINI or
					// parseAndSetBIZAccount.
					a.setBooleanValues(95, true);
					
					if (AccountInterface.getObject() != null) {
						
						int logLevel = a.getINTValues(44);
	                    RTCLogger.getLogger().setLogLevel(logLevel);
						
						AccountInterface.getObject().updateAccount(a);
						AccountInterface.getObject().reStructureDialPlan(a);
						AccountInterface.getObject().updateProxyLists(a, a.getLongValues(1));
						// The custom ringtone and emergency lists are saved here too, so the lists
						// rebuilt by the parse reach storage.
						AccountInterface.getObject().updateCustomRingtoneData(a.getCustomRingtoneData(), a.getLongValues(1));
						AccountInterface.getObject().updateE911Lists(a, a.getLongValues(1));
					}
					
					if(ServiceManager.getInstance().getService() != null)
					{
						GUIController guicontroller = ServiceManager.getInstance().getService().getGUIController();
						
						if (guicontroller != null) {
							
							guicontroller.deactivateActiveAccount();
							guicontroller.activateActiveAccount();
						}
					}
					
				}
				else
				{
					// Only a stored account that is itself incomplete needs the login popup; a
					// complete one is left as it is.
					if(accountUserName.length() == 0 || accountDomain.length() == 0)
					{
						if(LicenseAlert.getInstace() != null)
						{
							LicenseAlert.getInstace().finish();
						}
					
						Intent intent = new Intent(BizRTCContextProvider.getContext(), LoginPopup.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BizRTCContextProvider.getContext().startActivity(intent);
					}
				}
			}
			else
			{
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info( " NO active account !!! ");
				}
			}
		}
		
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug( "<== :: " + ret);
		}
		 
		return ret;
	}
    
    /**
     * Fills the caller's account in memory without saving it, changing the logger or restarting
     * it, and drops the parse result. The parse still deletes the stored proxies and emergency
     * numbers for the account id and saves device settings. An invalid file leaves everything
     * untouched.
     */
    public static void parseAndSetBIZAccount(Account a, String filePath)
    {
    	if (isValidBIZINI(filePath))
    	{
    		INIFile iniObject = new INIFile(filePath);
    		filePath_ = filePath;
    		parseAndSetBizAccount(a, iniObject);   		
    	}    	
    }

	/**
	 * Copies each recognised key into the account in a fixed order and returns true; only a null
	 * INIFile yields false, with nothing changed. Keys that are absent, empty or rejected by
	 * FieldValidator leave their slot as it was, except personalcontactserver, DialWithSuffix, the
	 * emergency list and, when a Ringtone section exists, the ringtone port and volume, which are
	 * reset. Port must be read before Proxy because the proxy takes serverPort_ as its default
	 * port.
	 */
	private static boolean parseAndSetBizAccount(Account a, INIFile iniObject) 
	{
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug(" ==>");
		} 
		
		boolean isOTAApply = true;
		
		String[] mcbNumberValue = null;
		
		if (null != iniObject) {
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("SetAccount :: ");
			} 
			
			// Stored in slot 60, which parseBasicBIZINI checks on later calls to decide whether to
			// leave the account alone.
			if (iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_ACTIVATION) != null){
				boolean isEnterprise = iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_ACTIVATION);
				a.setBooleanValues(60, isEnterprise);
			}
						
			String iniUserName = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_USERNAME);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("SIP_USERNAME :: " + iniUserName);
			}
			
			// The username fills slots 3 and 2 together; an empty value keeps both.
			if (iniUserName.length() > 0){
				a.setStringValues(3, iniUserName);
				a.setStringValues(2, iniUserName);
			}
			
			String sipAuthName = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_AUTH_NAME);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("SIP_AUTH_NAME :: " + sipAuthName);
			}
			
			if(sipAuthName.length() > 0){
				a.setStringValues(6,sipAuthName);
			}
			
			String displayName = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, DISPLAY_NAME);
			if (displayName.length() > 0) {
				a.setStringValues(5, displayName);
			}
			
			String password = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, PASSWORD);
			if (password.length() > 0) {
				a.setStringValues(4, password);
			}
			
			String domain = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_SERVER);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("SIP_SERVER :: " + domain);
			}
			
			if (domain.length() > 0) {
				// Domain, PBXDomain, StunServer and the proxy keys share the isValidProxy check; a
				// rejected value keeps the old one.
				if (FieldValidator.isValidProxy(domain)) {
					a.setStringValues(7, domain);
				}
			}
			
			String pbxDomain = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, PBX_DOMAIN);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("PBX_DOMAIN :: " + pbxDomain);
			}
			
			if (pbxDomain.length() > 0) {
				
				if (FieldValidator.isValidProxy(pbxDomain)) {
					a.setStringValues(14, pbxDomain);
				}
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_INI_DETAILS, PROXY_BEHIND_NAT) != null){
				
				Integer proxyBehindNatValue = iniObject.getIntegerProperty(SECTION_NAME_INI_DETAILS, PROXY_BEHIND_NAT);
				// Any value other than 1, including 0, stores false; SBCSetup and LockProfile
				// follow the same rule.
				a.setBooleanValues(12, (proxyBehindNatValue == 1 ? true : false));
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_INI_DETAILS, SBC_SETUP) != null)
			{
				Integer sbcSetupValue = iniObject.getIntegerProperty(SECTION_NAME_INI_DETAILS, SBC_SETUP);
				a.setBooleanValues(152, (sbcSetupValue == 1 ? true : false));
			}
				
			String port = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, SIP_PORT);
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("SIP_PORT :: " + port);
			}
			
			// Only the shared serverPort_ changes here, never an account slot. For example, with
			// Port 5080, a Proxy given without a port is stored with :5080 appended to its host.
			if (port.length() > 0) {
				if (FieldValidator.isValidVoiceMailPin(port)) {
					serverPort_ = port;
				}
			}
					

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, SIP_TRANSPORT) != null){
				
				int sipTransport = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, SIP_TRANSPORT);
				// isValidEnSip also guards DTMFMode, DTMFDuration, ConnectivityMode and
				// EnsipOption.
				if (FieldValidator.isValidEnSip(sipTransport)) 
				{
					a.setINTValues(26, sipTransport);
				}
			}
			
			String proxy = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, PROXY);
			
			// Slot 8 enables the proxy and slot 9 holds host:port. An invalid proxy leaves both
			// untouched, and EnableProxy is then not read.
			if (proxy.length() > 0) {
				if (FieldValidator.isValidProxy(proxy)) {
					a.setBooleanValues(8, true);
					
					if(uMobilityOTAReceiver.isContainPort(proxy))
					{
						a.setStringValues(9, proxy);
					}
					else
					{
						a.setStringValues(9, uMobilityOTAReceiver.getProxyWithoutPort(proxy) + ":" + serverPort_);
					}
					
					// EnableProxy, when given, decides whether the proxy just set is used.
					String enableProxyValue = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, ENABLE_PROXY);
					if (enableProxyValue.length()>0){
						// ON and 1 enable the proxy; any other non-empty value, including
						// lower-case on, disables it.
						boolean proxyEnableValue = (enableProxyValue.equals("ON") ? true: false);
						a.setBooleanValues(8, (enableProxyValue.equals("1") ? true: proxyEnableValue));
					}
				}
			}
			
			boolean boolValue = false;
			if (iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, MULTIPROXY) != null){
				
				boolValue = iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, MULTIPROXY);
				a.setBooleanValues(119, boolValue);
			}
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info(" boolValue " + boolValue);
			}
			
			// Stored proxies for the account id in slot 1 are deleted on every parse, even when
			// MultiProxy is off or absent. The account's in-memory list is replaced only when a
			// new list is built below.
			ProxyListInterface.getObject().deleteProxies(a.getLongValues(1));
			
			if(boolValue == true) 
			{
				String[] props = iniObject.getPropertyNames(SECTION_NAME_INI_DETAILS);
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info(" props.size " + props.length);
				}
				
				List<Integer> pLists = new ArrayList<Integer>();
				// Only keys shaped Proxy_N count. Proxy_2_Domain splits into three parts and is
				// skipped, ProxyBehindNAT lacks the underscore, and a non-numeric N makes
				// Integer.parseInt throw NumberFormatException, which is not caught here.
				for (int i = 0; i < props.length; i++) {
					if (props[i].startsWith(MULTI_PROXY)) {
						String[] temp = props[i].split("_");
						if (2 == temp.length) {
							int proxyIndex = Integer.parseInt(temp[1]);
							pLists.add(proxyIndex);
						}
					}
				}
				// Sorting puts the proxies in numeric order, so Proxy_10 comes after Proxy_2
				// wherever the file lists them.
				Collections.sort(pLists);
				
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info(" pLists.size " + pLists.size());
				}
				
				ArrayList<Proxy> proxyList = new ArrayList<Proxy>();
				String proxyValues = "";
				String proxyDomain = "";
				// the transport carries over to the next proxy when that one has none
				int transPort = 0;
				if (pLists.size() > 0) 
				{
					for (int i = 0; i < pLists.size(); i++) 
					{
						if (RTCLogger.getLogger().isLogEnableFor(20000)) 
						{
							RTCLogger.getLogger().info( "searching Proxy_" + pLists.get(i));
						}
						
						proxyValues = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY + pLists.get(i));
						proxyDomain = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY + pLists.get(i) + "_Domain");
						
						if (iniObject.getIntegerProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY +pLists.get(i) + SIP_TRANSPORTS) != null){
							
							transPort = iniObject.getIntegerProperty(SECTION_NAME_INI_DETAILS, MULTI_PROXY + pLists.get(i) + SIP_TRANSPORTS);
							
						}
						
						// Transports outside 0 to 2 fall back to 0. For example, a transport of 5
						// on Proxy_1 gives 0, and a following Proxy_2 with no transport key then
						// also gets 0.
						if(!(transPort >= 0 && transPort <= 2))
						{
							transPort = 0;
						}
						
						// A proxy without its own domain uses the account domain in slot 7, which
						// this parse may have just set.
						if(!(proxyDomain.length() > 0))
						{
							proxyDomain = a.getStringValues(7);
						}
						
						if (FieldValidator.isValidProxy(proxyValues)) {
							
							if(!proxyValues.contains(":"))
							{
								proxyValues = proxyValues + ":5060";
							}
							else
							{
								String[] tempport = proxyValues.split(":");
								if(tempport.length < 2 || tempport[1] == null)
								{
									proxyValues = proxyValues + "5060";
								}
								else
								{
									if(tempport[1].trim().length() <= 0)
									{
										proxyValues = proxyValues + "5060";
									}
								}
							}
								
							// An invalid entry is dropped, but any transport it set still carries
							// over to the next index.
							Proxy p = new Proxy();
							p.setAccountID(a.getLongValues(1));
							p.setProxyName(proxyValues);
							p.setProxyIndex(pLists.get(i));
							p.setDomainName(proxyDomain);
							p.setTransport(transPort);
							proxyList.add(p);
							
						}
					}
				}
				else
				{
					// With MultiProxy on but no Proxy_N keys, the single enabled proxy from slot 9
					// becomes a list of one at index 0; its domain and transport are not set here.
					if(a.getBooleanValues(8))
					{
						Proxy p = new Proxy();
						
						String proxyUrl = a.getStringValues(9);
						
						p.setAccountID(a.getLongValues(1));
						
						p.setProxyName(proxyUrl);
						
						p.setProxyIndex(0);
						
						proxyList.add(p);
					}
				}
				
				int size = proxyList.size();
				
				// Slots 116, 117 and 118 hold parallel arrays of proxy name, domain and transport
				// in list order. An empty list leaves them and the account's proxy list as they
				// were.
				if (size > 0) {
					String[] pArray = new String[size];
					String[] pdomainArray = new String[size];
					int[] pTransport = new int[size];
					
					for (int i = 0; i < size; i++) {
						pArray[i] = proxyList.get(i).getProxyName();
						pdomainArray[i] = proxyList.get(i).getDomainName();
						pTransport[i] = proxyList.get(i).getTransport();
					}
					
					a.setStringValue(116, pArray);
					a.setStringValue(117, pdomainArray);
					a.setIntArrayValue(118, pTransport);
					
					a.setProxyLists(proxyList);
				}
			}
			
			ArrayList<BizEmergencyNumber> elist = new ArrayList<BizEmergencyNumber>();
			
			// Stored emergency numbers are deleted on every parse. The account list is then always
			// replaced, and it is empty when EnableEmergency is false.
			EmergencyListInterface.getObject().deleteEmergencyNumbers(a.getLongValues(1));
			boolean isEmergencyEnable = true;
			
			if (iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, EMERGENCY_ENABLE) != null){
				
				isEmergencyEnable = iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, EMERGENCY_ENABLE);
				a.setBooleanValues(163, isEmergencyEnable);
			}
			
			if(isEmergencyEnable){ 
				
					String evalPolice = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_POLICE);
					
					// Each tag takes a comma list, and numbers are added in police, medical, fire,
					// emergency order. Entries are not trimmed, so "911, 112" yields 911 and a
					// number with a leading space, and "911,,112" adds an empty number between
					// them.
					if (evalPolice.length() > 0) {
						mcbNumberValue = evalPolice.split(",");
						
							for (int i = 0; i < mcbNumberValue.length; i++) {
								BizEmergencyNumber e = new BizEmergencyNumber();
								e.setTag(BizEmergencyNumber.TAG_POLICE);
								e.seteNumber(mcbNumberValue[i]);
								elist.add(e);
							
						}
					}
					
					String evalMedical = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_MEDICAL);
					
					if (evalMedical.length() > 0) {
						mcbNumberValue = evalMedical.split(",");
						
							for (int i = 0; i < mcbNumberValue.length; i++) {
								BizEmergencyNumber e = new BizEmergencyNumber();
								e.setTag(BizEmergencyNumber.TAG_MEDICAL);
								e.seteNumber(mcbNumberValue[i]);
								elist.add(e);
						}
					}
					
					String evalFire = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_FIRE);
					
					if (evalFire.length() > 0) {
						mcbNumberValue = evalFire.split(",");
						
							for (int i = 0; i < mcbNumberValue.length; i++) {
								BizEmergencyNumber e = new BizEmergencyNumber();
								e.setTag(BizEmergencyNumber.TAG_FIRE);
								e.seteNumber(mcbNumberValue[i]);
								elist.add(e);
						}
					}
					
					String evalEmergency = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, EVAL_EMERGENCY);
					
					if (evalEmergency.length() > 0) {
						mcbNumberValue = evalEmergency.split(",");
					
							for (int i = 0; i < mcbNumberValue.length; i++) {
								BizEmergencyNumber e = new BizEmergencyNumber();
								e.setTag(BizEmergencyNumber.TAG_EMERGENCY);
								e.seteNumber(mcbNumberValue[i]);
								elist.add(e);
						}
					}
				}
					
				a.setE911Lists(elist);
				
				// Despite the indentation, the steps from here on run whether or not emergency
				// numbers are enabled.
				if (iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_PUSH_ENABLE) != null){
					boolean isUmcPushEnable = iniObject.getBooleanProperty(SECTION_NAME_INI_DETAILS, UMC_PUSH_ENABLE);
					a.setBooleanValues(125, isUmcPushEnable);
				}
				
				String personalContactServer = iniObject.getStringProperty(SECTION_NAME_INI_DETAILS, PERSONAL_CONTACT_SERVER);
				
				// A missing or empty value clears slot 164 instead of keeping it.
				if(personalContactServer.length() > 0){
					a.setStringValues(164, personalContactServer);
				}
				else
				{
					a.setStringValues(164, "");
				}
					
			String enterpriseVoiceMail;
			
			enterpriseVoiceMail = iniObject.getStringProperty(SECTION_NAME_ADVANCED, ENTERPRISE_VOICE_MAIL);
			
			if (enterpriseVoiceMail.length() > 0) {
				if (FieldValidator.isValidVoiceMail(enterpriseVoiceMail)) {
					a.setStringValues(76,
							enterpriseVoiceMail);
				}
			}

			// The voicemail PIN is stored without a FieldValidator check, as are
			// RegistrationExpiry, the keep-alive values, URLDialoutCallType, EdOption and the LDAP
			// values.
			String voicemailPin = iniObject.getStringProperty(SECTION_NAME_ADVANCED, ENTERPRISE_VOICE_MAIL_PIN);
			
			if (voicemailPin.length() > 0) {
				
				a.setStringValues(77, voicemailPin);
			}

			String cellNumber = iniObject.getStringProperty(SECTION_NAME_ADVANCED, CELL_NUMBER);
			
			if (cellNumber.length() > 0) {
				if (FieldValidator.isValidCellNumber(cellNumber)) {
					a.setStringValues(38, cellNumber);
				}
			}

			String dnsServer = iniObject.getStringProperty(SECTION_NAME_ADVANCED, DNS_SERVER);
			
			if (dnsServer.length() > 0) {
				if (FieldValidator.isValidDomainAddress(dnsServer)) {
					a.setStringValues(36, dnsServer);
				}
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, ENABLE_DNS) != null){
				
				boolean dnsEnableValue = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, ENABLE_DNS);
				a.setBooleanValues(35, dnsEnableValue);
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, REGISTRATION_EXPIRY) != null){
				
				int registerExpiraryValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, REGISTRATION_EXPIRY);
				a.setINTValues(27, registerExpiraryValue);
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, DTMF_MODE) != null){
				
				int dtmfValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, DTMF_MODE);
				if (FieldValidator.isValidEnSip(dtmfValue)) {
					a.setINTValues(21, dtmfValue);
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, DTMF_DURATION) != null){
				
				int dtmfDurationValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, DTMF_DURATION);
			
				if (FieldValidator.isValidEnSip(dtmfDurationValue)) {
					// DTMFDuration must pass isValidEnSip and lie between 160 and 5000 inclusive;
					// 150 or 6000 keep the old value.
					if (dtmfDurationValue >= 160 && dtmfDurationValue <= 5000) {
						a.setINTValues(22, dtmfDurationValue);
					}
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, KEEPALIVE_WIFI) != null){
				
				int keepAliveValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, KEEPALIVE_WIFI);
				a.setINTValues(55, keepAliveValue);
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, KEEPALIVE_MOBILEDATA) != null){
				
				int keepAliveMobileValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, KEEPALIVE_MOBILEDATA);
				a.setINTValues(56, keepAliveMobileValue);
			}

			// DSCP values are trimmed and read as hexadecimal when isValidDSCPValue accepts them.
			// For example, SipDSCP 2E stores 46 in slot 34, and RTPDSCP 1A stores 26 in slot 31.
			String sipDscpValue = iniObject.getStringProperty(SECTION_NAME_ADVANCED, SIP_DSCP).trim();
			if (!sipDscpValue.equals("")) {
				if (FieldValidator.isValidDSCPValue(sipDscpValue)) {
					a.setINTValues(34, Integer.parseInt(sipDscpValue, 16));
				}
			}
			
			String rtpDscp = iniObject.getStringProperty(SECTION_NAME_ADVANCED, RTP_DSCP).trim();
			if (!rtpDscp.equals("")) {
				if (FieldValidator.isValidDSCPValue(rtpDscp)) {
					a.setINTValues(31, Integer.parseInt(rtpDscp, 16));
				}
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SECURE_RTP) != null){
				
				boolean secureRTPValue = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SECURE_RTP);
				a.setBooleanValues(29, secureRTPValue);
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, CLIENT_SIP_PORT) != null){
				
				int clientSipPortValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, CLIENT_SIP_PORT);
				
				if (FieldValidator.isValidPort(clientSipPortValue)) {
					a.setINTValues(28, clientSipPortValue);
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, CONNECTIVITY_MODE) != null){
				
				int connectivityModeValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, CONNECTIVITY_MODE);
				
				if (FieldValidator.isValidEnSip(connectivityModeValue)) {
					a.setINTValues(33, connectivityModeValue);
				}
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, WIFI_DISCONNECTION_ALERT) != null){
				
				boolean wifiAlertValue = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, WIFI_DISCONNECTION_ALERT);
				a.setBooleanValues(39, wifiAlertValue);
			}

			String stunServer = iniObject.getStringProperty(SECTION_NAME_ADVANCED, STUN_SERVER);
			
			if (stunServer.length() > 0) {
				if (FieldValidator.isValidProxy(stunServer)) {
					a.setStringValues(54, stunServer);
				}
			}

			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, ENABLE_ICE) != null){
				
				boolean stunSupportValue = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, ENABLE_ICE);
				a.setBooleanValues(52, stunSupportValue);
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, HOLD_TYPE) != null){
				
				int holdTypeValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, HOLD_TYPE);
				if (FieldValidator.isValidHoldType(holdTypeValue)) {
					a.setINTValues(47, holdTypeValue);
				}
			}

			String codecValue = iniObject.getStringProperty(SECTION_NAME_ADVANCED, WIFI_CODEC);
			if (!codecValue.equals("")) {
				
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info("WIFI_CODEC :: " +codecValue);
				}
				
				// Codec sets the Wi-Fi slots and MobileDataCodecs sets the mobile-data slots; an
				// empty value leaves the current codec order.
				reShuffleCodecPriority(a, codecValue, true);
			}

			String mobileDataCodecValue = iniObject.getStringProperty(SECTION_NAME_ADVANCED, MOBILE_DATA_CODECS);
			if (!mobileDataCodecValue.equals("")) {
				
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info("MOBILE_DATA_CODECS :: " + mobileDataCodecValue);
				}
				
				reShuffleCodecPriority(a, mobileDataCodecValue, false);
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, PTIME) != null){
				
				int rtpValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, PTIME);
				
				if (FieldValidator.isValidRtpPacketization(rtpValue)) {
					// Only 20 or 40 are stored, and only after isValidRtpPacketization also
					// accepts them.
					if (rtpValue == 20 || rtpValue == 40) {
						a.setINTValues(32, rtpValue);
					}
				}
			}

			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SOFTWARE_AEC) != null){
				
				boolean softwareAECValue = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SOFTWARE_AEC);
				a.setBooleanValues(19, softwareAECValue);
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, ECHO_TAIL_LENGTH) != null){
				
				int echoTaiLengthValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, ECHO_TAIL_LENGTH);
				
				if (FieldValidator.isValidEchoTailLength(echoTaiLengthValue)) {
					a.setINTValues(20, echoTaiLengthValue);
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, TONE_LOCALIZATION) != null){
				
				int toneLocalizationValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, TONE_LOCALIZATION);
				
				if (FieldValidator.isValidToneLocalization(toneLocalizationValue)) {
					a.setINTValues(49,
							toneLocalizationValue);
				}
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, URL_CALL_TYPE) != null){
			
				int urlCallType = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, URL_CALL_TYPE);
				a.setINTValues(51, urlCallType);
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, ENABLE_VIDEO) != null){
			
				boolean isEnableVideo = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, ENABLE_VIDEO);
				a.setBooleanValues(101, isEnableVideo);
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, VIDEO_FRAME) != null){
			
				int frameValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, VIDEO_FRAME);
				
				if (FieldValidator.isValidVideoFrames(frameValue)) {
					a.setINTValues(102, frameValue);
				}
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, INITIAL_BITRATE) != null){
			
				int initialBitre = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, INITIAL_BITRATE);
				
				if (FieldValidator.isValidVideoInitialBitrate(initialBitre)) {
					a.setINTValues(103, initialBitre);
				}
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, MAXIMUM_BITRATE) != null){
			
				int maxBitRate = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, MAXIMUM_BITRATE);
				
				if (FieldValidator.isValidVideoMaxBitrate(maxBitRate)) {
					a.setINTValues(104, maxBitRate);
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, VIDEO_RESOLUTION) != null){
			
				int videoResolution = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, VIDEO_RESOLUTION);
				
				if (FieldValidator.isValidVideoResolution(videoResolution)) {
					a.setINTValues(105, videoResolution);
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, VIDEO_PORT) != null){
			
				int videoPort = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, VIDEO_PORT);
				
				if (FieldValidator.isValidPort(videoPort)) {
					a.setINTValues(
							106,
							videoPort);
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, INITIAL_KEY_FRAME_COUNT) != null){
			
				int keyFrameValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, INITIAL_KEY_FRAME_COUNT);
				
				if (FieldValidator.isValidInitialKeyFrameCount(keyFrameValue)) {
					a.setINTValues(
							114,
							keyFrameValue);
				}
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, KEY_FRAME_INTERVAL) != null){
			
				int keyFrameIntervalValue = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, KEY_FRAME_INTERVAL);
				
				if (FieldValidator.isValidKeyFrameInterval(keyFrameIntervalValue)) {
					a.setINTValues(
							115,
							keyFrameIntervalValue);
				}
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, EN_SIP_OPTION) != null){
			
				int ensipOption = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, EN_SIP_OPTION);
				
				if (FieldValidator.isValidEnSip(ensipOption)) {
					a.setINTValues(83, ensipOption);
				}
			}

			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SNR_OVER_WIFI) != null){
			
				boolean snrOverWiFiValue = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SNR_OVER_WIFI);
				a.setBooleanValues(84, snrOverWiFiValue);
			}

			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SNR_OVER_MOBILE_DATA) != null){
			
				boolean SNROverMobileDataValue = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, SNR_OVER_MOBILE_DATA);
				a.setBooleanValues(85, SNROverMobileDataValue);
			}

			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, ED_OPTION) != null){
			
				int edOption = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, ED_OPTION);
				a.setINTValues(82, edOption);
			}
		
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, LOCK_PROFILE) != null){
			
				// LockProfile is read as an integer; only 1 sets slot 113 to true.
				boolean lockProfile = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, LOCK_PROFILE) == 1;
				a.setBooleanValues(113, lockProfile);
			}
			
			String httpProxy = iniObject.getStringProperty(SECTION_NAME_ADVANCED, HTTP_WEB_PROXY);
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("HTTP_WEB_PROXY :: " + httpProxy);
			}

			if (httpProxy.length() > 0) {
				a.setStringValues(151, httpProxy);	
			}

			// Only slot 44 changes here; parseBasicBIZINI and parseBIZINI apply it to the logger
			// after the parse.
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, LOG_LEVEL) != null){
	
				int logLevel = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, LOG_LEVEL);
				
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info("LOG LEVEL :: " + logLevel);
				}
				
				// map the configured level onto one the logger supports; other values are kept as given
				switch (logLevel) {
		      	  case 0:
		      		  logLevel = 0;
		      		  break;
		      	  
		      	  case 10000:
		      		  logLevel = 0;
		      		  break;

		      	  case 20000:
		      		  logLevel = 20000;
		      		  break;

		      	  case 30000:
		      		  logLevel = 30000;
		      		  break;

		      	  case 40000:
		      		  logLevel = 30000;
		      		  break;
		      		  
		      	case 50000:
		      		logLevel = 30000;
		      		break;
		      		
		      	case 60000:
		      		logLevel = 60000;
		      		break;
					
		      	default:
		      		break;
				}
				
				// A configured -1 passes the switch unchanged and is the only value never stored.
				// For example, 40000 stores 30000, 10000 stores 0, and 45000 stores 45000.
				if(-1 != logLevel)
				{
					a.setINTValues(44, logLevel);	
				}
			}
			
			// The section list is scanned for DialPlan by exact, case-sensitive name.
			String[] sectionNameArray = iniObject.getAllSectionNames();
			
			//parse dial plan
			
			boolean isDialPlanAvailable = false;
			for (int i = 0; i < sectionNameArray.length; i++) {
				if (SECTION_NAME_DIALPLAN.equals(sectionNameArray[i])) {
					isDialPlanAvailable = true;
					break;
				}
			}
						
			if(isDialPlanAvailable){
				
				DialPlan dp = null;
				
				if(a.getDialPlan(81).size() > 0)
				{
					dp = a.getDialPlan(81).get(0);
				}
			
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info("File path :: " + filePath_);
				}
				
				// filePath_ is the file being applied, set by each public parse method before this
				// step. guiInstance must already be set through setGuicontrollerInstance when a
				// DialPlan section is present.
				dp = guiInstance.parseDialPlanFromResource(filePath_);
				
				// The custom dial plan in list 81 is replaced by the parsed one even when parsing
				// returns null, which leaves a single null entry and skips the naming below.
				a.getDialPlan(81).clear();
				a.getDialPlan(81).add(dp);
				
				if(dp != null)
				{
					dp.setName("Custom");
					dp.setIsActive(1);
				}
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_DEVICE, AUDIO_MODE) != null){
				int audioMode = iniObject.getIntegerProperty(SECTION_NAME_DEVICE, AUDIO_MODE);
				a.setINTValues(23, audioMode);
			}
			
			// DeviceSettings are changed in place and saved after each key, so each save also
			// carries the keys applied before it.
			DeviceData = DeviceInterface.getObject();
			
			DeviceSettings dS = null;
			
			if(DeviceData != null) 
			{
				dS = DeviceData.getDeviceSettings();
			}
			
			String virtualMacAddressValue = iniObject.getStringProperty(SECTION_NAME_DEVICE, VIRTUAL_MAC);
			if (virtualMacAddressValue.length() > 0) {
				if (FieldValidator.isValidMacAd(virtualMacAddressValue)) 
				{
					if(dS != null)
					{
						dS.setDeviceMAC(virtualMacAddressValue);
						
						if(DeviceData != null) 
						{
							DeviceData.updateDeviceSettings(dS);
						}
					}
					
					// ToolReset is read only inside the valid-VirtualMAC branch and is checked
					// with isValidHoldType.
					if (iniObject.getIntegerProperty(SECTION_NAME_DEVICE, TOOL_RESET) != null){
					
						int toolReset = iniObject.getIntegerProperty(SECTION_NAME_DEVICE, TOOL_RESET);
						
						if (FieldValidator.isValidHoldType(toolReset)) 
						{
							if (dS != null) {
								dS.settoolReset(toolReset);
								if(DeviceData != null) 
								{
									DeviceData.updateDeviceSettings(dS);
								}
							}
						}
					}
				}
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_DEVICE, DEVICE_SHARING_MODE) != null){
				boolean isDeviceSharing = iniObject.getBooleanProperty(SECTION_NAME_DEVICE, DEVICE_SHARING_MODE);
				
				if(dS != null)
				{
					dS.setDeviceSharingMode(isDeviceSharing);
					// dS is non-null only when DeviceData was, so this save needs no separate
					// check.
					DeviceData.updateDeviceSettings(dS);
				}
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_DEVICE, IN_CALL_LOCK_SCREEN) != null){
				boolean incallLockScreen = iniObject.getBooleanProperty(SECTION_NAME_DEVICE, IN_CALL_LOCK_SCREEN);
				// The in-call lock settings go to GUIController statics rather than to the account
				// or DeviceSettings.
				GUIController.setIsIncallScreenLock(incallLockScreen);
			}
			
			if (iniObject.getIntegerProperty(SECTION_NAME_DEVICE, IN_CALL_RELOCK_TIMER) != null){
				
				int incallReLockTimer = iniObject.getIntegerProperty(SECTION_NAME_DEVICE, IN_CALL_RELOCK_TIMER);
				
				if (FieldValidator.isValidRelockTime(incallReLockTimer)) 
				{
					GUIController.setIncallScreenLockTime(incallReLockTimer);
				}
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_DEVICE, LOCATION_SHARING) != null){
				
				boolean isLocationSharing = iniObject.getBooleanProperty(SECTION_NAME_DEVICE, LOCATION_SHARING);
				
				if(dS != null)
				{
					dS.setLocationSharing(isLocationSharing);
					DeviceData.updateDeviceSettings(dS);
				}
			}
			
			// The section list is fetched again here, and unlike the dial-plan scan, a null list
			// is allowed.
			String[] customRingToneSection = iniObject.getAllSectionNames();    
			 	
			boolean isCustomRingToneAvailable = false;
			
			if (customRingToneSection != null) {
				for (int i = 0; i < customRingToneSection.length; i++) {
					if (SECTION_NAME_RINGTONE.equals(customRingToneSection[i])) {
						isCustomRingToneAvailable = true;
						break;
					}
				}
			}
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("Has ringtone section :: " + isCustomRingToneAvailable);
			}
			
			if(isCustomRingToneAvailable)
			{
				String ringToneUrl = iniObject.getStringProperty(SECTION_NAME_RINGTONE, CUST_RINGTONE_URL);
				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info("Ringtone url :: " + ringToneUrl);
				}
				
				// The test runs before trimming, so a URL made only of spaces stores an empty
				// string in slot 121.
				if(!ringToneUrl.equals(""))
				{
					a.setStringValues(121, ringToneUrl.trim());
				}
				
				if (iniObject.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_RINGTONE_URL_PORT) != null){
					
					int ringToneUrlPort = iniObject.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_RINGTONE_URL_PORT);
					
					if (RTCLogger.getLogger().isLogEnableFor(20000)) 
					{
						RTCLogger.getLogger().info("Ringtone url port:: " + ringToneUrlPort);
					}
					
					a.setINTValues(122, ringToneUrlPort);
				}
				else
				{
					// With a Ringtone section but no port or volume key, slot 122 is reset to 0
					// and slot 124 to 50; without the section, both keep their values.
					a.setINTValues(122, 0);
				}
				
				if (iniObject.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_BLUE_RING_VOL) != null){
					
					int blueCodeVol = iniObject.getIntegerProperty(SECTION_NAME_RINGTONE, CUST_BLUE_RING_VOL);
					
					if (RTCLogger.getLogger().isLogEnableFor(20000)) 
					{
						RTCLogger.getLogger().info("Blue code ring volume:: " + blueCodeVol);
					}
					
					a.setINTValues(124, blueCodeVol);
				}
				else
				{
					a.setINTValues(124, 50);
				}
				
				String[] props = iniObject.getPropertyNames(SECTION_NAME_RINGTONE);
				
				// Any property in the section, even just RingToneURL, causes the custom ringtone
				// list to be replaced. The new list may be empty when no Ring_ or BluecodeRing_
				// entry has a value.
				if(props.length > 0)
				{
					ArrayList<CustomRingtone> customRingToneList = new ArrayList<CustomRingtone>();
					
					for(int index = 0 ; index < props.length ; index++)
					{
						if(props[index].startsWith(CUST_RING_START) || props[index].startsWith(CUST_BLUE_CODE_RING))
						{
							// The rule is the text after the first underscore. Ring_Sales and
							// BluecodeRing_Sales both give the rule Sales, the second with the
							// blue-code flag set, and Ring_Sales_A gives Sales_A.
							int startAt = props[index].indexOf("_");
							String customRulle = props[index].substring(startAt + 1);
							
							CustomRingtone cRing = new CustomRingtone();
							String ringToneName = iniObject.getStringProperty(SECTION_NAME_RINGTONE, props[index]);
							ringToneName = ringToneName.trim();
		
							// Entries whose value is blank after trimming are skipped.
							if(!ringToneName.equals(""))
							{
								if(props[index].startsWith(CUST_BLUE_CODE_RING))
								{
									cRing.setIsBlueCodeRingEnable(true);
								}
								
								if (RTCLogger.getLogger().isLogEnableFor(20000)) 
								{
									RTCLogger.getLogger().info("Property name :: " + props[index]);
								}
								
								cRing.setRingToneName(ringToneName);
								cRing.setRingToneRule(customRulle);
								customRingToneList.add(cRing);
							}
						}
					}
					
					a.setCustomRingtoneData(customRingToneList);
				}
				
			}
			
			String ldapHostValue = iniObject.getStringProperty(SECTION_NAME_ADVANCED, LDAP_HOST);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_HOST :: " + ldapHostValue);
			}
			
			if (ldapHostValue.length() > 0) {
				a.setStringValues(143, ldapHostValue);	
			}           
			
			String ldapServer = iniObject.getStringProperty(SECTION_NAME_ADVANCED, LDAP_SERVER);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_SERVER :: " + ldapServer);
			}
			
			if (ldapServer.length() > 0) {
				a.setStringValues(136, ldapServer);	
			}
			
			String ldapAdminUser = iniObject.getStringProperty(SECTION_NAME_ADVANCED, LDAP_USER);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_USER :: " + ldapAdminUser);
			}
			
			if (ldapAdminUser.length() > 0) {
				a.setStringValues(137, ldapAdminUser);	
			}
			
			// The admin password is the one LDAP value here that is not logged.
			String ldapAdminPassword = iniObject.getStringProperty(SECTION_NAME_ADVANCED, LDAP_PASSWORD);
			if (ldapAdminPassword.length() > 0) {
				a.setStringValues(138, ldapAdminPassword);	
			}
			
			if (iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, LDAP_USE_SSL) != null) {
				boolean ldapUseSsl = iniObject.getBooleanProperty(SECTION_NAME_ADVANCED, LDAP_USE_SSL);
				a.setBooleanValues(139, ldapUseSsl);	
			}
			
			String ldapBase = iniObject.getStringProperty(SECTION_NAME_ADVANCED, LDAP_CONTACT_SEARCH_BASE);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_BASE :: " + ldapBase);
			}
			
			if (ldapBase.length() > 0) {
				a.setStringValues(140, ldapBase);	
			}
			
			String ldapFilter = iniObject.getStringProperty(SECTION_NAME_ADVANCED, LDAP_FILTER);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_FILTER :: " + ldapFilter);
			}
			
			if (ldapFilter.length() > 0) {
				a.setStringValues(144, ldapFilter);	
			}
			
			// The scope is stored as given, with no range check.
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, LDAP_CONTACT_SEARCH_SCOPE) != null) {
				int ldapScope = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, LDAP_CONTACT_SEARCH_SCOPE);
				a.setINTValues(141, ldapScope);	
			}
			
			String ldapAttributes = iniObject.getStringProperty(SECTION_NAME_ADVANCED, LDAP_CONTACT_ATTRIBUTE);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_ATTR :: " + ldapAttributes);
			}
			
			if (ldapAttributes.length() > 0) {
				a.setStringValues(142, ldapAttributes);	
			}
			
			String ldapFilterReplacement = iniObject.getStringProperty(SECTION_NAME_ADVANCED, FILTER_REPL_STR);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_REPL :: " + ldapFilterReplacement);
			}
			
			if (ldapFilterReplacement.length() > 0){
				a.setStringValues(145, ldapFilterReplacement);	
			}
			
			String ldapContactName = iniObject.getStringProperty(SECTION_NAME_ADVANCED, CONTACT_NAME_DISP);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_CON_NAME :: " + ldapContactName);
			}
			
			if (ldapContactName.length() > 0)
			{
				a.setStringValues(146, ldapContactName);	
			}
			
			String ldapNumberDisplay = iniObject.getStringProperty(SECTION_NAME_ADVANCED, CONTACT_NUMBER_DISP);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_NUM_DIS :: " + ldapNumberDisplay);
			}
			
			if (ldapNumberDisplay.length() > 0) {
				a.setStringValues(147, ldapNumberDisplay);	
			}
			
			String ldapContactEmailId = iniObject.getStringProperty(SECTION_NAME_ADVANCED, CONTACT_EMAIL_ID);
			
			if (RTCLogger.getLogger().isLogEnableFor(20000)) 
			{
				RTCLogger.getLogger().info("LDAP_MAIL :: " + ldapContactEmailId);
			}
			
			if (ldapContactEmailId.length() > 0) {
				a.setStringValues(148, ldapContactEmailId);	
			}
			
			
			if (iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, ED_CALL_PAUSE_COUNT) != null) {
				int edPause = iniObject.getIntegerProperty(SECTION_NAME_ADVANCED, ED_CALL_PAUSE_COUNT);
				a.setINTValues(42, edPause);
			}
			
			String dialPlanSuffix = iniObject.getStringProperty(SECTION_NAME_ADVANCED, DIAL_WITH_SUFFIX);
			// A blank suffix clears slot 41; a non-blank one is stored untrimmed.
			if(dialPlanSuffix.trim().length() > 0)
			{
				a.setStringValues(41, dialPlanSuffix);	
			}
			else
			{
				a.setStringValues(41, "");	
			}
		}
		else
		{
			// A null INIFile is the only way this method returns false.
			isOTAApply = false;
		}
		
		if (RTCLogger.getLogger().isLogEnableFor(10000)) {
			RTCLogger.getLogger().debug( "<== :: " + isOTAApply);
		} 
		
		
		return isOTAApply;
	}
	
	/**
	 * Turns a comma list of codec numbers into three parallel comma strings: codec ids, check
	 * flags and enable flags. They are stored in slots 15, 16 and 24 for Wi-Fi, or in slots 17, 18
	 * and 25 for mobile data. Listed codecs come first, checked and enabled, in the order given;
	 * the rest of the four follow in the fixed order 2,3,1,0, unchecked, and id 2 is also
	 * disabled, so when unlisted it always sorts last.
	 */
	private static void reShuffleCodecPriority(Account a, String codecValue, boolean isForWiFI) {
		
		if (null != codecValue) {
			if (codecValue.length() > 0) {
				Vector enableVector = new Vector();
				Vector disableVector = new Vector();

				HashMap codecHashMap = new HashMap();
				// Maps the numbers accepted in the file, 8, 0, 18 and 9, to the internal ids 1, 0,
				// 2 and 3.
				codecHashMap.put("8", "1");
				codecHashMap.put("0", "0");
				codecHashMap.put("18", "2");
				codecHashMap.put("9", "3");
				String original = "2,3,1,0";
				String[] orignalArray;
				// Both branches use the same base order, so Wi-Fi and mobile data differ only in
				// the slots written.
				if (isForWiFI) {
					orignalArray = original.split(",");
				} else {
					orignalArray = original.split(",");
				}

				Vector codecVector = new Vector();
				String[] codecArray = codecValue.split(",");

				ArrayList<String> codeList = new ArrayList<String>();

				for (int i = 0; i < codecArray.length; i++) 
				{

					// Duplicates are dropped after trimming, and the first position is kept, so
					// "0, 8, 0" becomes 0 and 8.
					if (!codeList.contains(codecArray[i].trim())) 
					{
						codeList.add(codecArray[i].trim());
					}
				}

				if (codecArray.length > 0) {
					for (int i = 0; i < codeList.size(); i++) {
						String codecId = (String) codecHashMap.get(codeList.get(i));
						if (RTCLogger.getLogger().isLogEnableFor(40000)) 
						{
							RTCLogger.getLogger().error("====== :: " + codecId);
						}
						// a number not in the table names no codec
						if (null == codecId)
							continue;
						
						// The Codec arguments are id, check value and enable flag, in the order
						// the copies below read them.
						Codec obj = new Codec(codecId, "1", "1");
						codecVector.add(obj);
					}

					for (int i = 0; i < orignalArray.length; i++) {

						boolean isContains = false;

						for (int j = 0; j < codecVector.size(); j++) {
							if (orignalArray[i]
									.equals(((Codec) codecVector.get(j)).codecintValue)) {
								isContains = true;
								break;
							}
						}

						// Unlisted ids are appended unchecked; all but id 2 stay enabled and so
						// remain in the enabled group.
						if (!isContains) {

							if (orignalArray[i].equals("2")) {
								Codec obj = new Codec(orignalArray[i], "0", "0");
								codecVector.add(obj);
							} else {
								Codec obj = new Codec(orignalArray[i], "0", "1");
								codecVector.add(obj);
							}
						}
					}
				}

				// A stable split keeps the relative order within each group; enabled entries are
				// then written first and disabled ones after.
				for (int i = 0; i < codecVector.size(); i++) 
				{
					if (((Codec) codecVector.get(i)).isEnable.equals("1"))
					{
						enableVector.add(new Codec(
								((Codec) codecVector.get(i)).codecintValue,
								((Codec) codecVector.get(i)).checkvalue,
								((Codec) codecVector.get(i)).isEnable));
					}
					else 
					{
						disableVector.add(new Codec(
								((Codec) codecVector.get(i)).codecintValue,
								((Codec) codecVector.get(i)).checkvalue,
								((Codec) codecVector.get(i)).isEnable));
					}
				}

				codecVector.removeAllElements();

				for (int i = 0; i < enableVector.size(); i++) 
				{
					codecVector.add(new Codec(
							((Codec) enableVector.get(i)).codecintValue,
							((Codec) enableVector.get(i)).checkvalue,
							((Codec) enableVector.get(i)).isEnable));
				}

				enableVector.removeAllElements();

				for (int i = 0; i < disableVector.size(); i++) 
				{
					codecVector.add(new Codec(
							((Codec) disableVector.get(i)).codecintValue,
							((Codec) disableVector.get(i)).checkvalue,
							((Codec) disableVector.get(i)).isEnable));
				}

				disableVector.removeAllElements();

				String codecString = "";
				String valueString = "";
				String enableString = "";

				// For example, "0, 8, 0" maps to ids 0 and 1, and the base order adds 2 disabled
				// and 3 enabled, so the output is 0,1,3,2 with check values 1,1,0,0 and enable
				// flags 1,1,1,0. A list of only unknown numbers gives 3,1,0,2 with 0,0,0,0 and
				// 1,1,1,0.
				for (int i = 0; i < codecVector.size(); i++) 
				{
					codecString = codecString + ((Codec) codecVector.get(i)).codecintValue;
					valueString = valueString + ((Codec) codecVector.get(i)).checkvalue;
					enableString = enableString+ ((Codec) codecVector.get(i)).isEnable;

					if (i < codecVector.size() - 1) 
					{
						codecString = codecString + ",";
						valueString = valueString + ",";
						enableString = enableString + ",";
					}
				}

				if (RTCLogger.getLogger().isLogEnableFor(20000)) 
				{
					RTCLogger.getLogger().info("codec saving [" + codecString+ "] = [" + valueString+"] = [" + enableString +"]");
				}
				
				if (isForWiFI)
				{
					a.setStringValues(15,codecString);
					a.setStringValues(16, valueString);
					
					a.setStringValues(24, enableString);
				}
				else 
				{
					a.setStringValues(17,codecString);
					a.setStringValues(18,valueString);

					a.setStringValues(25,enableString);
				}
			}
		}
	}
}
