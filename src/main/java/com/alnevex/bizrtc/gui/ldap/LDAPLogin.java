package com.alnevex.bizrtc.gui.ldap;

import android.app.Activity;
import android.os.AsyncTask;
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
 * Opened by uMobilityOTAReceiver when the account has no user (slots 3 and 4 empty): asks for the
 * user's directory credentials and checks them with a bind to the account's LDAP directory. When
 * they hold, saves them to slots 3 and 4, marks the LDAP authentication done and activates the
 * account again; otherwise shows why and stays open.
 */
public class LDAPLogin extends Activity implements View.OnClickListener
{
    private EditText user_;
    private EditText password_;
    private TextView error_;
    private View loginButton_;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle(R.string.APP_NAME);
        user_ = (EditText) findViewById(R.id.loginUser);
        password_ = (EditText) findViewById(R.id.loginPassword);
        error_ = (TextView) findViewById(R.id.loginError);
        loginButton_ = findViewById(R.id.loginButton);
        loginButton_.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        String user = user_.getText().toString().trim();
        String password = password_.getText().toString();
        if (user.length() <= 0 || password.length() <= 0)
        {
            error_.setText("Enter the user name and the password");
            return;
        }
        error_.setText("");
        loginButton_.setEnabled(false);
        new LoginTask(AccountInterface.getObject().getActiveAccount(), user, password).execute();
    }

    private class LoginTask extends AsyncTask<Void, Void, String>
    {
        private final Account account_;
        private final String user_;
        private final String password_;

        LoginTask(Account account, String user, String password)
        {
            account_ = account;
            user_ = user;
            password_ = password;
        }

        /**
         * Null when the directory accepts the credentials, else the message to show.
         */
        @Override
        protected String doInBackground(Void... none)
        {
            try
            {
                if (LDAPDirectory.authenticate(account_, user_, password_))
                {
                    return null;
                }
                return "The user name or the password is not correct";
            }
            catch (Exception e)
            {
                if (RTCLogger.getLogger().isLogEnableFor(40000))
                    RTCLogger.getLogger().error("LDAP login failed :: " + e.getMessage());
                return "The directory could not check the login: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error)
        {
            loginButton_.setEnabled(true);
            if (error != null)
            {
                error_.setText(error);
                return;
            }
            account_.setStringValues(3, user_);
            account_.setStringValues(4, password_);
            AccountInterface.getObject().updateAccount(account_);
            GUIController.isLDAPAuthDone_ = true;
            if (RTCLogger.getLogger().isLogEnableFor(20000))
                RTCLogger.getLogger().info("LDAP login saved for :: " + user_);
            if (ServiceManager.getInstance().getService() != null)
            {
                GUIController guiController = ServiceManager.getInstance().getService().getGUIController();
                if (guiController != null)
                {
                    guiController.deactivateActiveAccount();
                    guiController.activateActiveAccount();
                }
            }
            finish();
        }
    }
}
