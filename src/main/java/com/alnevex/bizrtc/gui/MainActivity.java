/*
 * Other parts reach this screen through its static instance: they build a Message and call
 * sendData, which queues it on a main-looper handler, and handleData acts on its what code.
 * instance_ is set in onCreate and cleared in onDestroy only while it still refers to this
 * activity, so callers must check it for null. The TC51 prompt opens from a what code or from a
 * PROMPT_TC51_USER extra on an intent. It saves the entered values into the active account before
 * provisioning with them.
 */
package com.alnevex.bizrtc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.contacts.ContactActivity2;
import com.alnevex.bizrtc.gui.contacts.personalContactListFragment;
import com.alnevex.bizrtc.gui.settings.SettingsActivity;
import com.alnevex.bizrtc.service.BizRTCService;
import com.alnevex.bizrtc.service.ServiceManager;

/**
 * The start: it starts and binds BizRTCService, shows the messages the other parts send it and
 * has the tabs that open the Contacts and Settings screens.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
    /**
     * Null while no activity exists; a newer activity replaces an older one here.
     */
    private static MainActivity instance_ = null;
    /**
     * Starts as paused, so isPause reports true until the first onResume.
     */
    private boolean isPause_ = true;
    private TextView message_;
    private LinearLayout tabBar_;
    /**
     * The layout's own bottom margin, saved so that modifyTabBottomMargin(true) can restore it
     * after it was set to 0.
     */
    private int tabBottomMargin_ = 0;

    private final Handler guiUpdateHandler_ = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleData(msg);
        }
    };

    public static MainActivity getInstance()
    {
        return instance_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("==");
        instance_ = this;
        setContentView(R.layout.main_activity);
        message_ = (TextView) findViewById(R.id.mainMessage);
        tabBar_ = (LinearLayout) findViewById(R.id.tabBar);
        // Read before anything changes it, since later calls overwrite bottomMargin in this same
        // params object.
        tabBottomMargin_ = ((LinearLayout.LayoutParams) tabBar_.getLayoutParams()).bottomMargin;
        findViewById(R.id.tabContacts).setOnClickListener(this);
        findViewById(R.id.tabSettings).setOnClickListener(this);

        ServiceManager.getInstance().startAndBindService(getApplicationContext());
        // The launch intent can already ask for the TC51 prompt; onNewIntent checks later intents
        // for a running instance the same way.
        checkTC51Prompt(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        checkTC51Prompt(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isPause_ = false;
        // Restores the saved margin each time the screen returns, undoing any 0 set while it was
        // away.
        modifyTabBottomMargin(true);
    }

    @Override
    protected void onPause()
    {
        isPause_ = true;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Clears only its own reference. Destroying an older instance after a newer one was
        // created leaves the newer one reachable.
        if (instance_ == this)
        {
            instance_ = null;
        }
        super.onDestroy();
    }

    public boolean isPause()
    {
        return isPause_;
    }

    /**
     * Callable from any thread: the message is handled on the main thread.
     */
    public void sendData(Message message)
    {
        guiUpdateHandler_.sendMessage(message);
    }

    /**
     * With false the tab bar sits on the bottom edge; with true it keeps its own bottom margin.
     */
    public void modifyTabBottomMargin(boolean isMarginOn)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabBar_.getLayoutParams();
        params.bottomMargin = isMarginOn ? tabBottomMargin_ : 0;
        tabBar_.setLayoutParams(params);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tabContacts)
        {
            startActivity(new Intent(this, ContactActivity2.class));
        }
        else if (v.getId() == R.id.tabSettings)
        {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.biz_rtc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_exit)
        {
            // Exit stops BizRTCService before closing the screen; the result is only logged.
            boolean isStop = stopService(new Intent(MainActivity.this, BizRTCService.class));
            if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("stopService :: " + isStop);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleData(Message msg)
    {
        if(RTCLogger.getLogger().isLogEnableFor(10000)) RTCLogger.getLogger().debug("message :: " + msg.what);
        switch (msg.what)
        {
            // a text to show
            case 8:
                message_.setText((String) msg.obj);
                break;
            // provisioning asks for the account to provision
            case 11:
            // TC51 provisioning asks for its user
            case 921:
                // Both codes open the same prompt.
                showTC51UserPrompt();
                break;
            // the number a call is transferred to
            case 26:
                // The transfer is dropped when the service is not bound.
                if (ServiceManager.getInstance().getService() != null)
                    ServiceManager.getInstance().getService().getGUIController().transferCall((String) msg.obj);
                break;
            // personal contacts fetched (arg1 1) or not, with the reason
            case 942:
                if (personalContactListFragment.getInstance() != null && personalContactListFragment.getInstance().isAdded())
                    personalContactListFragment.getInstance().updateData(msg.arg1 == 1 ? "" : (String) msg.obj);
                break;
            default:
                break;
        }
    }

    private void checkTC51Prompt(Intent intent)
    {
        // The extra defaults to false, so intents without it show nothing.
        if (intent != null && intent.getBooleanExtra("PROMPT_TC51_USER", false))
        {
            showTC51UserPrompt();
        }
    }

    /**
     * Asks for the TC51 user id, password, provisioning server and tenant, keeps them in the
     * active account and provisions with them.
     */
    private void showTC51UserPrompt()
    {
        // Slots 3, 4, 9 and 13 hold the user id, password, server and tenant, and each field
        // starts with its current value.
        final Account account = AccountInterface.getObject().getActiveAccount();
        final EditText user = promptField("User ID", account.getStringValues(3), InputType.TYPE_CLASS_TEXT);
        final EditText password = promptField("Password", account.getStringValues(4), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final EditText server = promptField("Server", account.getStringValues(9), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        final EditText tenant = promptField("Tenant", account.getStringValues(13), InputType.TYPE_CLASS_TEXT);
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(user);
        fields.addView(password);
        fields.addView(server);
        fields.addView(tenant);

        new AlertDialog.Builder(this)
                .setTitle(R.string.APP_NAME)
                .setView(fields)
                .setPositiveButton(R.string.STRING_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All fields but the password are trimmed, so leading or trailing spaces
                        // in a password are kept as typed.
                        account.setStringValues(3, user.getText().toString().trim());
                        account.setStringValues(4, password.getText().toString());
                        account.setStringValues(9, server.getText().toString().trim());
                        account.setStringValues(13, tenant.getText().toString().trim());
                        // Saved before provisioning, so the entered values persist whatever
                        // provisioning does; doProv then reads them back from the account.
                        AccountInterface.getObject().updateAccount(account);
                        new TC51Prov().doProv(account.getStringValues(3), account.getStringValues(4),
                                account.getStringValues(9), account.getStringValues(13));
                    }
                })
                .setNegativeButton(R.string.STRING_CANCEL, null)
                .show();
    }

    private EditText promptField(String hint, String value, int inputType)
    {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(value);
        field.setInputType(inputType);
        return field;
    }
}
