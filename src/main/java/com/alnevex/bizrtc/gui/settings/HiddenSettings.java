/*
 * Lets the user view and edit one hidden license URL stored on the active account. onCreate fills
 * the text box from the account value at key 107. Save asks for confirmation and writes the text
 * under "HiddenLicenseURL" through AccountInterface.updateAccount. Either cancel closes the screen
 * without writing.
 */
package com.alnevex.bizrtc.gui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;

public class HiddenSettings extends Activity implements View.OnClickListener 
{
	Button cancelButton_, saveButton_;

	/**
	 * Read once in onCreate; the save dialog writes to this same object.
	 */
	Account active = null;
	
	EditText licenseurlebox_;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ( RTCLogger.getLogger().isLogEnableFor(10000) )
			RTCLogger.getLogger().debug("==");
		
		setContentView(R.layout.hidden_settings);

		active = AccountInterface.getObject().getActiveAccount();

		licenseurlebox_ = (EditText) findViewById(R.id.lincenseurl);
		
		// hidden license URL of the account
		licenseurlebox_.setText(active.getStringValues(107));
		
		saveButton_ = (Button) findViewById(R.id.savehidden);
		saveButton_.setOnClickListener(this);
		
		cancelButton_ = (Button) findViewById(R.id.cancelhiddenButton);
		cancelButton_.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cancelhiddenButton:
			finish();
			break;
		case R.id.savehidden:
			// Captured when Save is pressed, not when OK is pressed, and final so the anonymous
			// listener can use it.
			final String url = licenseurlebox_.getText().toString();

			AlertDialog.Builder builder = new AlertDialog.Builder(HiddenSettings.this);
			builder.setMessage("save this hidden settings?");
			builder.setCancelable(true);

			builder.setPositiveButton(R.string.STRING_OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// Non-empty text is stored only when an account is present; empty text stores
					// "" and so clears the saved URL.
					if( url.length() > 0 )
					{
						if( active != null )
						{
							AccountInterface.getObject().updateAccount(active, "HiddenLicenseURL", url);
						}
					}
					else
					{
						AccountInterface.getObject().updateAccount(active, "HiddenLicenseURL","");
					}
					
					// Both dialog buttons close the screen. Since the dialog is cancelable, back
					// or an outside tap only dismisses it and leaves the screen open.
					finish();
				}
			});
			builder.setNegativeButton(R.string.STRING_CANCEL, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					finish();
				}
			});
			builder.show();
			break;
		}
	}
}
