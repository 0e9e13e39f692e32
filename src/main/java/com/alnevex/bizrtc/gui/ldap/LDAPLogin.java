package com.alnevex.bizrtc.gui.ldap;

import android.os.AsyncTask;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.nec.LoginPopup;

/**
 * Opened by uMobilityOTAReceiver when the account has no user (slots 3 and 4 empty): asks for the
 * user's directory credentials and checks them with a bind to the account's LDAP directory. When
 * they hold, marks the LDAP authentication done and saves them as the login screen does;
 * otherwise shows why and stays open.
 */
public class LDAPLogin extends LoginPopup
{
    @Override
    protected void login(String user, String password)
    {
        findViewById(R.id.loginButton).setEnabled(false);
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
            findViewById(R.id.loginButton).setEnabled(true);
            if (error != null)
            {
                error_.setText(error);
                return;
            }
            GUIController.isLDAPAuthDone_ = true;
            saveLogin(account_, user_, password_);
        }
    }
}
