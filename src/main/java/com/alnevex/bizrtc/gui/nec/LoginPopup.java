/*
 * A login activity. onClick requires both fields and clears the error line, then calls login(),
 * which subclasses may override to verify first, as LDAPLogin does. saveLogin writes the user to
 * string slots 3 and 2 and the password to slot 4, stores the account, and, when the service and
 * its GUIController exist, deactivates then activates the active account before closing. error_ is
 * protected so that subclasses can show their own messages.
 */
package com.alnevex.bizrtc.gui.nec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.service.ServiceManager;

/**
 * Opened when a provisioning file and the account both lack the user: asks for the user name and
 * password, saves them to the active account and activates it again.
 */
public class LoginPopup extends Activity implements View.OnClickListener
{
    private EditText user_;
    private EditText password_;
    protected TextView error_;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle(R.string.APP_NAME);
        user_ = (EditText) findViewById(R.id.loginUser);
        password_ = (EditText) findViewById(R.id.loginPassword);
        error_ = (TextView) findViewById(R.id.loginError);
        findViewById(R.id.loginButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The user name is trimmed but the password is taken as typed, so spaces count in it.
        String user = user_.getText().toString().trim();
        String password = password_.getText().toString();
        // A user name of only spaces trims to empty and is refused here.
        if (user.length() <= 0 || password.length() <= 0)
        {
            error_.setText("Enter the user name and the password");
            return;
        }
        error_.setText("");
        login(user, password);
    }

    protected void login(String user, String password)
    {
        saveLogin(AccountInterface.getObject().getActiveAccount(), user, password);
    }

    /**
     * Keeps the user and password in the account, activates it again and closes the screen.
     */
    protected void saveLogin(Account account, String user, String password)
    {
        account.setStringValues(3, user);
        account.setStringValues(2, user);
        account.setStringValues(4, password);
        AccountInterface.getObject().updateAccount(account);
        // Only the user name is logged.
        if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("login saved for :: " + user);

        // With no bound service or no GUIController the values are still saved, but no
        // reactivation happens.
        if (ServiceManager.getInstance().getService() != null)
        {
            GUIController guiController = ServiceManager.getInstance().getService().getGUIController();
            if (guiController != null)
            {
                // Deactivating before activating restarts the account after its values changed.
                guiController.deactivateActiveAccount();
                guiController.activateActiveAccount();
            }
        }
        // Finishes in every case, whether or not the account was reactivated.
        finish();
    }
}
