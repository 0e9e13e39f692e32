/*
 * Fetches the active account's personal contacts from a server over HTTPS and loads them into the
 * GUI contact list. Either startContactFetchProcess (on an AsyncTask worker thread) or
 * startContactFetchProcessSyn (on the caller's thread) calls makeRequest. makeRequest posts to a
 * URL built from account values, then parses a 200 body into ldapContacts or a non-200 body into
 * errorCode and errorMessage. A result of 200 leads to handleSuccessResponse, which copies
 * ldapContacts into GUIController and posts arg1 1 to MainActivity; any other result leads to
 * handlefailureResponse, which posts arg1 0 with a display text. The instance fields carry state
 * between these steps, so they are read only after makeRequest returns.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.os.AsyncTask;
import android.os.Message;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.gui.ldap.LDAPContact;
import com.alnevex.bizrtc.http.HTTPRequestManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class uMobilityPersonalContactsFetch
{
	/**
	 * Path appended to the host read from the account; makeRequest and isConnect both use it, so
	 * both reach the same endpoint.
	 */
	private final static String	POST_URL_PATH					= "/uldap/searchcontact/getcontacts.php";
	private final static String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	private final static String ALLOW_CHAR = "&";
    /**
     * Filled by parseJsonData and read by copyContacts; each parse clears it and starts a new
     * list, so results from an earlier fetch are dropped.
     */
    public ArrayList< LDAPContact >		ldapContacts			= new ArrayList< LDAPContact >();
    public String						searchText_		  		= "";
    /**
     * Set only by parseErrorResponse from a non-200 body and never reset before a request, so a
     * failure that yields no JSON leaves the values of an earlier failure in place.
     */
    public String						errorCode			= "";
    public String						errorMessage		= "";
    private final String ERROR_CODE								= "ErrorCode";
    private final String ERROR_MSG								= "ErrorMsg";
    private String						fieldToFetch_;
    
    private String						contactName_;
    private String						contactNumber_;
    private String						contactEmail_;
    private String						contactID_;
    private String						address_;

    public uMobilityPersonalContactsFetch()
    {
        super();
        this.fieldToFetch_ = "";
		// JSON keys read for each contact; an empty key makes parseJsonData skip that field, and a
		// comma-separated number key list is read as several keys.
		this.contactName_ = "cn";
		this.contactNumber_ = "mobile";
		this.contactEmail_ = "mail";
		this.contactID_ = "uid";
		this.address_ = "homePostalAddress";
    }
    
    /**
     * Returns at once; the request, parsing and the success or failure handler all run in
     * PersonalContactRequest.doInBackground, so MainActivity is reached through sendData from the
     * worker thread.
     */
    public void startContactFetchProcess(String searchText)
	{
    	searchText_ = searchText;
		new PersonalContactRequest().execute();
	}
    
	/**
	 * Same sequence as PersonalContactRequest.doInBackground but on the calling thread, which
	 * blocks for the whole network round trip; nothing happens when there is no active account.
	 */
	public void startContactFetchProcessSyn()
    {
		Account account =AccountInterface.getObject().getActiveAccount();
		if(account!=null) {
			int respond=makeRequest(account);
			if(RTCLogger.getLogger().isLogEnableFor(20000))
				RTCLogger.getLogger().info("Respond :: " + respond);

			if (respond == HttpURLConnection.HTTP_OK) {
				handleSuccessResponse();
			} else {
				handlefailureResponse();
			}
		}

	}

	/**
	 * Returns the HTTP status, or -1 when any step throws or when a 200 body fails to parse. It
	 * reads the host and query values from the active account fetched inside, posts an empty form
	 * body, reads the whole response and hands it to parseJsonData or parseErrorResponse.
	 */
	private int makeRequest(Account account) {
		GUIController.byPassCertificate();
		int respondCode =-1;
		try {
			String ipAddress = null;

			Account activeAccount = AccountInterface.getObject().getActiveAccount();
			if (activeAccount != null) {
				// A missing or empty host value is turned into an empty string before it is placed
				// in the URL.
				ipAddress = activeAccount.getStringValues(164);
				if (ipAddress == null||ipAddress.length() <= 0)
					ipAddress = "";
			}

			String site = activeAccount.getStringValues(90);
			String userName = activeAccount.getStringValues(3);
			String domain = activeAccount.getStringValues(7);

			URL url = null;

			url = new URL("https://" + ipAddress + POST_URL_PATH + "?site=" + site + "&userid="
					+ userName + "@" + domain );
			if (RTCLogger.getLogger().isLogEnableFor(10000))
				RTCLogger.getLogger().debug("URL :: " + url);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setConnectTimeout(HTTPRequestManager.HTTP_TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Send request to server
			OutputStreamWriter wr = null;
			// The body stays empty, since every parameter travels in the query string; opening and
			// writing the output stream still sends the request as a POST.
			String parentData = "";
			if (RTCLogger.getLogger().isLogEnableFor(20000))
				RTCLogger.getLogger().info("Parent :: " + parentData);

			wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(parentData);
			wr.flush();
			wr.close();

			respondCode = conn.getResponseCode();
			if (RTCLogger.getLogger().isLogEnableFor(10000))
				RTCLogger.getLogger().debug("Response code :: " + respondCode);

			BufferedReader buffRead;
			// For a non-200 status getInputStream throws, so the error body is read from
			// getErrorStream instead.
			if (respondCode == HttpURLConnection.HTTP_OK) {
				buffRead = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			} else {
				buffRead = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"));
			}

			String sb = "";
			String line = null;
			// Lines are rejoined with "\n" into one string, which is both logged and parsed.
			while ((line = buffRead.readLine()) != null) {
				sb += line + "\n";
			}
			if (buffRead != null) {
				buffRead.close();
				buffRead = null;
			}
			conn.disconnect();
			if (RTCLogger.getLogger().isLogEnableFor(20000))
				RTCLogger.getLogger().info("Response :: " + sb.toString());

			// A 200 whose body isn't valid JSON becomes -1 so callers take the failure path; other
			// statuses are returned after their error body has filled errorCode and errorMessage.
			if(respondCode==HttpURLConnection.HTTP_OK) {
				if (!parseJsonData(sb)) {
					return -1;
				}
			}else{
				parseErrorResponse( sb);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// -1 if the request failed, also after a response code was received
			return -1;
		}
    	return respondCode;
	}

	/**
	 * Sends the same POST as makeRequest but writes no body and reads no response, reporting only
	 * whether the status is 200; any exception counts as not connected, and no instance state is
	 * touched.
	 */
	public static boolean isConnect(){
		GUIController.byPassCertificate();
		int respondCode =-1;
		try {
			String ipAddress = null;

			Account activeAccount = AccountInterface.getObject().getActiveAccount();
			if (activeAccount != null) {
				ipAddress = activeAccount.getStringValues(164);
				if (ipAddress == null||ipAddress.length() <= 0)
					ipAddress = "";
			}

			String site = activeAccount.getStringValues(90);
			String userName = activeAccount.getStringValues(3);
			String domain = activeAccount.getStringValues(7);

			URL url = null;

			url = new URL("https://" + ipAddress + POST_URL_PATH + "?site=" + site + "&userid="
					+ userName + "@" + domain );
			if (RTCLogger.getLogger().isLogEnableFor(10000))
				RTCLogger.getLogger().debug("URL :: " + url);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setConnectTimeout(HTTPRequestManager.HTTP_TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			respondCode = conn.getResponseCode();
			if (RTCLogger.getLogger().isLogEnableFor(10000))
				RTCLogger.getLogger().debug("Response code :: " + respondCode);
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return respondCode==HttpURLConnection.HTTP_OK?true:false;
	}

	/**
	 * Returns true once the body parses as an object, even with no "contacts" array, which leaves
	 * ldapContacts empty; an exception while reading contacts returns false and keeps the contacts
	 * read so far.
	 */
	private boolean parseJsonData(String jsonData)
	{
		boolean parsed = false;
		try {
			ldapContacts.clear();

			ldapContacts = new ArrayList<LDAPContact>();
			JSONObject jsonResObj = new JSONObject(jsonData);
			JSONArray jsonArray = jsonResObj.optJSONArray("contacts");
			if(jsonArray!=null){

				for(int i=0;i<jsonArray.length() ;i++){
					JSONObject contact=jsonArray.getJSONObject(i);
					LDAPContact ldapContact = new LDAPContact();
					String name = "";
					String mobileNumber="";
					String email="";
					String uid="";
					String address="";
					// optString yields an empty string for an absent key, so a contact missing a
					// field gets an empty value rather than an error.
					if(contactName_.length() > 0)
					{

						if(contactName_.contains("+"))  //multiple fields of name
						{
							String nameList[] = contactName_.split("+");
							for(int x = 0; x < nameList.length; x++)
							{
								String fieldName = nameList[x];
								if(name.length() > 0)
									name += " "+ contact.optString(fieldName);
								else
									name += contact.optString(fieldName);

							}
									
						}
						else
							name = contact.optString(contactName_);
						ldapContact.setName(name);
					}
					// Each number is stored as "key:value"; with contactNumber_ "mobile,work" and
					// values 111 and 222 the loop builds "mobile:111,work:222", and a single key
					// gives "mobile:111".
					if(contactNumber_.length() > 0)
					{
						
						if(contactNumber_.contains(","))  //multiple fields of numbers
						{
							String nameList[] = contactNumber_.split(",");
							mobileNumber="";
							for(int x = 0; x < nameList.length; x++)
							{
								String fieldName = nameList[x];
								if(mobileNumber.length() > 0)
									mobileNumber += ("," + fieldName)+":"+contact.optString(fieldName);
								else
									mobileNumber += fieldName+":"+contact.optString(fieldName);
									
							}
									
						}
						else
							mobileNumber = contactNumber_+":"+contact.optString(contactNumber_);
						ldapContact.setPhoneNumber(mobileNumber);
					}
					if(contactEmail_.length() > 0)
					{
						email = contact.optString(contactEmail_);
						ldapContact.setEmailID(email);
					}
					if(contactID_.length() > 0)
					{
						uid = contact.optString(contactID_);
						ldapContact.setID(uid);
					}
					if(address_.length() > 0)
					{
						address = contact.optString(address_);
						ldapContact.setAddress(address);
					}
					if (RTCLogger.getLogger().isLogEnableFor(20000))
						RTCLogger.getLogger().info("LDAPResponse :: " + name + " :: " + mobileNumber + " mail :: " + email
								+ " uid :: " + uid+ " addr :: " + address);
					ldapContacts.add(ldapContact);

				}
			}
			parsed = true;

		}catch (Exception e){
			e.printStackTrace();
		}

		if (RTCLogger.getLogger().isLogEnableFor(20000))
			RTCLogger.getLogger().info("<< :: " + ldapContacts.size());

		return parsed;
	}

	/**
	 * Reads ErrorCode and ErrorMsg with optString, so a missing key sets that field to empty; a
	 * body that isn't JSON leaves both fields as they were.
	 */
	public void parseErrorResponse(String data)
	{
		try {
			JSONObject jsonResObj = new JSONObject(data);

			this.errorCode = jsonResObj.optString(ERROR_CODE);
			this.errorMessage = jsonResObj.optString(ERROR_MSG);
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Calls GUIController.clearContacts, then adds one ContactsPeople per entry in ldapContacts,
	 * in list order.
	 */
	public void copyContacts()
	{
		LDAPContact contact = null;
		String name;
		String phoneBookNumber[];
		String number;
		String email;
		String address;
		GUIController.clearContacts();
		for(int index = 0; index < ldapContacts.size(); index++)
		{
			contact = ldapContacts.get(index);
			name = contact.getName();
			email = contact.getEmailID();
			number = contact.getPhoneNumber();
			address = contact.getAddress();
			// Splits at the first ":" only, so "mobile:111,work:222" gives type "mobile" and
			// number "111,work:222"; a value with no ":" gets type "mobile" and is used whole as
			// the number.
			if(number.contains(":"))
				phoneBookNumber = number.split(":", 2); // split to copy mobile type and number
			else
			{
				phoneBookNumber = new String[2];
				phoneBookNumber[1] = number;
				phoneBookNumber[0] = "mobile";
			}
			String contactid = contact.getID();
			if (RTCLogger.getLogger().isLogEnableFor(20000))
				RTCLogger.getLogger().info("<<  creating...." + contactid + ", name :: " + name+ " {" + phoneBookNumber[0] + " " + phoneBookNumber[1] + "}");
			ContactsPeople personContact = new ContactsPeople(contactid,name,null);
			personContact.setPhoneNumberData(phoneBookNumber[1], phoneBookNumber[0]); // parameters are number, number type
			personContact.setAddress(address);
			personContact.addEmail(email);
			GUIController.addContacts(personContact);
			
							
		}
	}
	
	/**
	 * Runs after a 200 whose body parsed; it posts message 942 with arg1 1 when a MainActivity
	 * instance exists, otherwise the contacts are only in GUIController.
	 */
	public void handleSuccessResponse()
	{
		copyContacts();
    	if (RTCLogger.getLogger().isLogEnableFor(20000))
    		   RTCLogger.getLogger().info("<< :: " + GUIController.personalContacts_.size());

		Message message = Message.obtain();
		message.what = 942;
		message.arg1 = 1;
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().sendData(message);
	}

	/**
	 * Maps the known server error texts (compared ignoring case), then code 403, to string
	 * resources, but only when the APP_TEMP resource is empty. In every other case the server's
	 * ErrorMsg is passed through as message.obj, which may be empty.
	 */
	public void handlefailureResponse()
	{
		String appType = BizRTCContextProvider.getContext().getResources().getString(R.string.APP_TEMP);
		
		String ldapMessage = "";
		Message message = Message.obtain();
		message.what = 942;
		message.arg1 = 0;
		if(errorMessage.equalsIgnoreCase("Data Not Found") && appType.equals(""))
			ldapMessage = BizRTCContextProvider.getContext().getResources().getString(R.string.LDAP_DATA_NOT_FOUND);
		else if(errorMessage.equalsIgnoreCase("Bad Request") && appType.equals(""))
			ldapMessage = BizRTCContextProvider.getContext().getResources().getString(R.string.LDAP_BAD_REQUEST);
		else if(errorMessage.equalsIgnoreCase("Parameter invalid/empty") && appType.equals(""))
			ldapMessage = BizRTCContextProvider.getContext().getResources().getString(R.string.LDAP_PARAMETER_INVALID_OR_EMPTY);
		else if(errorCode.equalsIgnoreCase("403") && appType.equals(""))
			ldapMessage = BizRTCContextProvider.getContext().getResources().getString(R.string.FORBIDDEN);
		else
			ldapMessage = errorMessage;
		
		message.obj = ldapMessage;
		if (MainActivity.getInstance() != null)
		{
			MainActivity.getInstance().sendData(message);
	    	if (RTCLogger.getLogger().isLogEnableFor(20000))
	    		   RTCLogger.getLogger().info("ldapMessage " + ldapMessage);

		}
		
	}

	/**
	 * onPreExecute and onPostExecute add nothing; all work, including the handlers that post to
	 * MainActivity, runs in doInBackground.
	 */
	private class PersonalContactRequest extends AsyncTask<Void, Void, Void>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
		}


		@Override
		protected Void doInBackground(Void... arg0)
		{

			Account account = AccountInterface.getObject().getActiveAccount();
			if(account!=null) {
				int respond = makeRequest(account);
				if(RTCLogger.getLogger().isLogEnableFor(20000))
					RTCLogger.getLogger().info("Respond :: " + respond);
				if (respond == HttpURLConnection.HTTP_OK) {
					handleSuccessResponse();
				} else {
					handlefailureResponse();
				}
			}
			// The task has no result for onPostExecute; the outcome leaves only through the
			// MainActivity message.
			return null;
		}

		@Override
		protected void onPostExecute(Void args)
		{

			super.onPostExecute(args);


		}
	}
}
