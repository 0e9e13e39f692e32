/*
 * Builds a read-only preference screen listing the proxies stored for one account. It adds a
 * "Registered Proxy" section for the proxy in use while the user is registered. The account id
 * comes from the "AccountID" extra, and the list is fetched once from ProxyListInterface when the
 * screen is built. Each entry shows its index, name, transport label and domain.
 */
package com.alnevex.bizrtc.gui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.DataStorage.ProxyListInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.Proxy;
import com.alnevex.bizrtc.service.ServiceManager;

import java.util.ArrayList;

public class ProxyList extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	private ArrayList<Proxy> proxiesData;	

	/**
	 * Stays -1 when the intent has no extras; if extras exist without the key, Bundle.getLong
	 * gives 0. Either value is passed to getAllProxyLists.
	 */
	private long accountID = -1;
	
	private final String KEY_PROXY = "proxy";	

	/**
	 * Indexed directly by Proxy.getTransport(). Only slots 0 to 2 are filled in onCreate (UDP,
	 * TCP, TLS), so only transport codes 0 to 2 have a label.
	 */
	String[] SIPTransportValues = new String[5];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTheme(android.R.style.Theme_Holo_Light); 
		
		SIPTransportValues[0] = getString(R.string.ACCOUNT_FIELD_TRANSPORT_UDP);
		SIPTransportValues[1] = getString(R.string.ACCOUNT_FIELD_TRANSPORT_TCP);
		SIPTransportValues[2] = getString(R.string.ACCOUNT_FIELD_TRANSPORT_TLS);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{		
			accountID   = extras.getLong("AccountID");
		}	

		// The hierarchy needs SIPTransportValues and accountID, so it is built only after both are
		// set above.
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy()
	{		
		PreferenceScreen proxyList = getPreferenceManager().createPreferenceScreen(this);
		
		PreferenceCategory proxyCat = new PreferenceCategory(this);
		proxyCat.setTitle("Proxy List");
		proxyList.addPreference(proxyCat);
				
		proxiesData = ProxyListInterface.getObject().getAllProxyLists(accountID);

		if ( proxiesData != null) 
		{
			for ( int c = 0; c < proxiesData.size(); c++ )
			{
				Preference proxyPref = new Preference(this);
				// Keys follow list position ("proxy:0", "proxy:1", ...), not getProxyIndex, so
				// they stay unique even if proxy indexes repeat.
				proxyPref.setKey(KEY_PROXY + ":" + c);
				// Example: index 2, name "host:5060" and transport 1 give the title "Proxy
				// 2:host:5060<" + TCP label + ">".
				proxyPref.setTitle("Proxy " + proxiesData.get(c).getProxyIndex() + ":" + proxiesData.get(c).getProxyName() + '<' + SIPTransportValues[proxiesData.get(c).getTransport()]+ '>');
				proxyPref.setEnabled(false);
				// Disabled and non-persistent, so entries are display-only and nothing is written
				// to shared preferences.
				proxyPref.setPersistent(false);
				proxyPref.setDefaultValue(proxiesData.get(c).getProxyName());
				proxyPref.setSummary("Domain: " + proxiesData.get(c).getDomainName());
				proxyCat.addPreference(proxyPref);
			}
		}

		// The registered section needs a non-empty list because currentProxyIndex_ is read as a
		// position in this same list.
		if(proxiesData != null && proxiesData.size()>0)
		{
			GUIController guiController = ServiceManager.getInstance().getService().getGUIController();
			
			if ( RTCLogger.getLogger().isLogEnableFor(10000) )
				RTCLogger.getLogger().debug("Current Proxy Index = " + GUIController.currentProxyIndex_);
			// -1 means no proxy is in use
			if(guiController.isUserRegistered() && -1 != GUIController.currentProxyIndex_)
			{
				if ( RTCLogger.getLogger().isLogEnableFor(10000) )
					RTCLogger.getLogger().debug("Proxy [" + proxiesData.get(GUIController.currentProxyIndex_).getProxyName() + "]");
				
				PreferenceCategory proxyCat1 = new PreferenceCategory(this);
				proxyCat1.setTitle("Registered Proxy");
				proxyList.addPreference(proxyCat1);
				
				Preference proxyPref = new Preference(this);
				proxyPref.setTitle("Proxy " + proxiesData.get(GUIController.currentProxyIndex_).getProxyIndex() + ":" + proxiesData.get(GUIController.currentProxyIndex_).getProxyName() + '<' + SIPTransportValues[proxiesData.get(GUIController.currentProxyIndex_).getTransport()]+ '>');
				proxyPref.setPersistent(false);
				proxyPref.setDefaultValue(proxiesData.get(GUIController.currentProxyIndex_).getProxyName());
				proxyPref.setSummary("Domain: " + proxiesData.get(GUIController.currentProxyIndex_).getDomainName());
				proxyCat1.addPreference(proxyPref);
			}
		}

		return proxyList;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Returning false leaves clicks to default handling; no entry registers this listener, and
		// the list entries are disabled.
		return false;
	}
}
