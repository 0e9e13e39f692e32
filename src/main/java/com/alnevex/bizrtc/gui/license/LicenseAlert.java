/*
 * An activity that exists only to show a dialog. onCreate shows a non-cancelable alert with the
 * text of the EXTRA_MESSAGE extra, and its OK button finishes the activity. The running instance
 * is published through instance_ and cleared on destroy only if it is still this one, so a newer
 * alert's reference survives an older alert closing.
 */
package com.alnevex.bizrtc.gui.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alnevex.bizrtc.fms.R;

/**
 * Tells the user the outcome of a license activation.
 */
public class LicenseAlert extends Activity
{
    public static final String EXTRA_MESSAGE = "message";
    private static LicenseAlert instance_ = null;

    public static LicenseAlert getInstace()
    {
        return instance_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance_ = this;
        new AlertDialog.Builder(this)
                .setTitle(R.string.APP_NAME)
                .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
                .setCancelable(false)
                .setPositiveButton(R.string.STRING_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy()
    {
        if (instance_ == this)
        {
            instance_ = null;
        }
        super.onDestroy();
    }
}
