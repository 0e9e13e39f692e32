/*
 * Hosts the settings screens as fragments and swaps the detail fragment in response to
 * SettingsListFragment callbacks. initialize places SettingsListFragment in fragment_settings and
 * About in fragment_account_list when the layout has those containers. When BizRTC.deviceType_ is
 * 0, selections replace the settings container and go on the back stack; otherwise they replace
 * the account-list container. LicenseActivationProcess.isActivateClicked_ reopens the license page
 * after activation, and the static settingsActivity reference lives from onCreate to onDestroy.
 */
package com.alnevex.bizrtc.gui.settings;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.About;
import com.alnevex.bizrtc.gui.AccountListing;
import com.alnevex.bizrtc.gui.MainActivity;
import com.alnevex.bizrtc.gui.license.License;
import com.alnevex.bizrtc.gui.license.LicenseActivationProcess;
import com.alnevex.bizrtc.service.BizRTCService;

public class SettingsActivity extends Activity implements SettingsListFragment.OnSettingsListInteractionListener
{	 	
	AccountListing mAccountList_Fragment;
	
	SettingsListFragment mSettings_Fragment;
	
	private ViewGroup mAccountListFragmentFrameLayout;
	private ViewGroup mSettingsFragmentFrameLayout;
	/**
	 * Read from the has_two_panes resource in onCreate. Only onAboutSelected uses it; the other
	 * handlers decide by deviceType_.
	 */
	public boolean isTwoPaneLayout = true;
	static final int ACCOUNT_FRAGMENT_LISTING_FLAG = 1;
	static final int LICENSE_FRAGMENT_FLAG = 2;
	static final int ABOUT_FRAGMENT_FLAG = 3;
	static final int E911_FRAGMENT_FLAG = 4;
	
	/**
	 * Written on each selection and in initialize; as a static field it outlives any one activity
	 * instance.
	 */
	public static int FragmentDisplayflag = ABOUT_FRAGMENT_FLAG;
	
	private static SettingsActivity settingsActivity;
	public static SettingsActivity getInstance() 
	{
		return settingsActivity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ( RTCLogger.getLogger().isLogEnableFor(10000) )
			RTCLogger.getLogger().debug("==");
	
		settingsActivity = SettingsActivity.this;
		setContentView(R.layout.settings_activity);
		
		isTwoPaneLayout = this.getResources().getBoolean(R.bool.has_two_panes);
		
		initialize();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.biz_rtc, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_exit) 
		{
			if ( RTCLogger.getLogger().isLogEnableFor(20000) )
				RTCLogger.getLogger().info("action_exit");
			
			// stopService returns whether a running service was stopped; the result is only
			// logged.
			boolean isStop = stopService(new Intent(SettingsActivity.this, BizRTCService.class));
			
			if ( RTCLogger.getLogger().isLogEnableFor(20000) )
				RTCLogger.getLogger().info("stopService :: " + isStop);
			
			try 
			{
				// Blocks the UI thread for 500 ms before finishing; an interrupt is only logged.
				Thread.sleep(500);
			} 
			catch (Exception e) 
			{
				if ( RTCLogger.getLogger().isLogEnableFor(40000) )
					RTCLogger.getLogger().error("Exception :: " + e.toString());
			}
			finish();
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEnterpriseDNDSelected() 
	{
		// No "URL" extra is passed. FeatureSettingsUtility builds its own URL from the account, so
		// its logged extra is null.
		startActivity(new Intent(getApplicationContext(), FeatureSettingsUtility.class));
	}
	
	@Override
	public void onAccountSelected() 
	{
		FragmentDisplayflag = ACCOUNT_FRAGMENT_LISTING_FLAG;
		// device type 0 shows the fragments in a single pane
		ViewGroup frameLayout = (BizRTC.deviceType_ != 0) ? mAccountListFragmentFrameLayout : mSettingsFragmentFrameLayout;
		
		// Kept in the field so refreshAccountListForRegisteration can refresh it.
		mAccountList_Fragment = AccountListing.newInstance();
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(frameLayout.getId(), mAccountList_Fragment, AccountListing.class.getName());
		if(BizRTC.deviceType_ == 0)
			ft.addToBackStack(null);
		// commitAllowingStateLoss lets the change run even after state has been saved, at the cost
		// of it not being restored.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onLicenseSelected() 
	{
		FragmentDisplayflag = LICENSE_FRAGMENT_FLAG;
		ViewGroup frameLayout = (BizRTC.deviceType_ != 0) ? mAccountListFragmentFrameLayout : mSettingsFragmentFrameLayout;
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(frameLayout.getId(), new License(), License.class.getName());
		if(BizRTC.deviceType_ == 0)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		
		// Reset after the license page is shown, so onResume and initialize do not reopen it on
		// every pass.
		LicenseActivationProcess.isActivateClicked_ = false;
	}
	
	@Override
	public void onAboutSelected() 
	{
		FragmentDisplayflag = ABOUT_FRAGMENT_FLAG;
		ViewGroup frameLayout = (BizRTC.deviceType_ != 0) ? mAccountListFragmentFrameLayout : mSettingsFragmentFrameLayout;
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(frameLayout.getId(), new About(), About.class.getName());
		// Unlike the other handlers, About decides on the back stack from the layout's pane flag,
		// not deviceType_.
		if(!isTwoPaneLayout)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	public void refreshAccountListForRegisteration() 
	{
		// Does nothing until some listing has been assigned.
		if(mAccountList_Fragment != null )
		{
			mAccountList_Fragment.refreshListAdaptor();
		}
	}
	
	@Override
	protected void onResume() 
	{
		if ( RTCLogger.getLogger().isLogEnableFor(10000) )
			RTCLogger.getLogger().debug("==");

		if(BizRTC.isDeviceTC && MainActivity.getInstance() != null) 
		{
			MainActivity.getInstance().modifyTabBottomMargin(false);
		}
			
		
		// For a non-zero deviceType_, every resume rebuilds both panes. For type 0, it only
		// reopens the license page when activation was requested.
		if(BizRTC.deviceType_ != 0)
			initialize();
		else
		{
			if(LicenseActivationProcess.isActivateClicked_)
			{
				onLicenseSelected();
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Cleared so getInstance returns null once this instance is gone.
		settingsActivity = null;
		super.onDestroy();
	}
	
	private void initialize()
	{
		if ( RTCLogger.getLogger().isLogEnableFor(10000) )
			RTCLogger.getLogger().debug("==");

		// After an activation request, device type 1 opens on the license page.
		if((1 == BizRTC.deviceType_) && LicenseActivationProcess.isActivateClicked_)	
		 FragmentDisplayflag = LICENSE_FRAGMENT_FLAG;
		
		// Containers are looked up on every call; a layout without one simply skips that fragment.
		mSettingsFragmentFrameLayout = ((ViewGroup) findViewById(R.id.fragment_settings));
		if(mSettingsFragmentFrameLayout != null)
		{
			mSettings_Fragment = new SettingsListFragment();
								
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(mSettingsFragmentFrameLayout.getId(), mSettings_Fragment,  SettingsListFragment.class.getName());
			ft.commit();
		}
		
		mAccountListFragmentFrameLayout = ((ViewGroup) findViewById(R.id.fragment_account_list));
		if(mAccountListFragmentFrameLayout!= null)
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(mAccountListFragmentFrameLayout.getId(), new About(), About.class.getName());
			ft.commit();
		}
		
		// Assigns a new listing that is not added to any container here.
		mAccountList_Fragment = new AccountListing();
		
		if(BizRTC.deviceType_ == 0)		
		{
			// For device type 0, the license page replaces the settings list committed just above,
			// and onLicenseSelected then clears the flag.
			if(LicenseActivationProcess.isActivateClicked_)	
				onLicenseSelected() ;
		}	
	}
}
