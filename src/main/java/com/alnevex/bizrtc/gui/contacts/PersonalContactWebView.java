/*
 * Opens a web page for adding, editing or deleting personal contacts on the active account's proxy
 * server. onCreate reads the action and contact id from the launching intent, builds a URL from
 * the account's stored values, and loads it into a WebView driven by the inner client. The inner
 * client keeps navigation inside the WebView and switches between the progress bar and the shadow
 * while pages load. It asks the user before continuing past a certificate error and shows a
 * bundled error page when the host cannot be resolved. The static personalView reference is set on
 * create and cleared whenever the user closes the screen.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;

public class PersonalContactWebView extends Activity implements View.OnClickListener {

    private ProgressBar progressBar ;
    WebView web ;
    AlertDialog.Builder dialogBuilder = null ;
    private View horizontalshadow ;

    /**
     * Set in onCreate and cleared by the cancel button and by back press, so getInstance returns
     * null once the user has left this screen; the certificate dialog also uses it as its context.
     */
    static PersonalContactWebView  personalView ;

    public static PersonalContactWebView getInstance() {
        return  personalView ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser);
        ImageButton iBButtonCancel = (ImageButton)findViewById(R.id.buttoncancel);
        TextView topBartitle = (TextView)findViewById(R.id.webviewtopbar);
        iBButtonCancel.setOnClickListener(this);
        horizontalshadow = findViewById(R.id.horizontalshadow);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        personalView = this ;
        Intent intent = getIntent();
        String action = intent.getStringExtra("action") ;
        String uid = intent.getStringExtra("contactid") ;

        if (RTCLogger.getLogger().isLogEnableFor(0)) {
            RTCLogger.getLogger().info( "Open Browser action ::" + action );
        }
        Account account = AccountInterface.getObject().getActiveAccount();
        // Stays empty when there is no active account or no proxy value, and then nothing is
        // loaded at the end of onCreate.
        String url = "" ;
        if (account != null ) {
            String proxyServer = account.getStringValues(164);
            // A null or empty value is turned into "" so that the single length check below
            // decides whether a URL is built.
            if (proxyServer == null || !(proxyServer.length() > 0)) {
                proxyServer = "" ;
            }
            if (proxyServer.length() > 0) {
                GUIController.byPassCertificate() ;
                // The base is https plus the proxy host, and the action adds a path and query. For
                // proxy P, site S, user U, domain D, uid 42 and action editcontact, this gives
                // editcontacts.php with site=S&userid=U@D&uid=42.
                url = "https://"+proxyServer ;
                String siteName = account.getStringValues(90) ;
                String userName = account.getStringValues(3) ;
                String domain = account.getStringValues(7) ;
                // Matching ignores case. An action other than the four below leaves only the https
                // base, which is still loaded. Only delete and edit add the contact uid.
                if ( action.equalsIgnoreCase("addcontact")){
                    topBartitle.setText("Create Contact");
                    url = url+"/uldap/searchcontact/addcontacts.php?site="+siteName+"&userid="+userName+"@"+domain ;
                }
                else if (action.equalsIgnoreCase("deletecontact")) {
                    topBartitle.setText("Delete Contact");
                    url = url +"/uldap/searchcontact/deletecontacts.php?site="+siteName+"&userid="+userName+"@"+domain+"&uid="+uid ;
                }
                else if (action.equalsIgnoreCase("editcontact")) {
                    topBartitle.setText("Change Contact");
                    url = url + "/uldap/searchcontact/editcontacts.php?site="+siteName+"&userid="+userName+"@"+domain+"&uid="+uid ;
                }
                else if (action.equalsIgnoreCase("deletecontactlist")) {
                    topBartitle.setText("Delete Contact lists");
                    url = url+"/uldap/searchcontact/deletecontactlists.php?site="+siteName+"&userid="+userName+"@"+domain;
                }

                if ( RTCLogger.getLogger().isLogEnableFor(20000)){
                    RTCLogger.getLogger().info("PROXY :: " + proxyServer + " , URL :: "+url );
                }
            }
        }
        web = (WebView)findViewById(R.id.webBrowser);
        // The client is set before loadUrl so that the first page already gets the progress and
        // error handling below.
        web.setWebViewClient(new myWebClient());
        web.getSettings().setJavaScriptEnabled(true);

        if(url.length()>0) {
            web.loadUrl(url);
        }

        ContactActivity2.getInstance().setWeb(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttoncancel) {
            // Cleared before finish so that getInstance stops returning a closing activity.
            personalView = null ;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        personalView = null ;
        finish();
        super.onBackPressed();
    }

    public class myWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link is reloaded into this same WebView and true is returned, so navigation
            // stays on this screen.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar and the shadow take turns: the bar shows while a page loads, and
            // the shadow shows once it has finished.
            PersonalContactWebView.this.progressBar .setVisibility(View.VISIBLE);
            horizontalshadow.setVisibility(View.GONE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PersonalContactWebView.this.progressBar.setVisibility(View.GONE);
            horizontalshadow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view , final SslErrorHandler handler , SslError error) {
            // The dialog needs the registered instance as its context, so it is only built while
            // personalView is set.
            if (PersonalContactWebView.personalView != null) {
                dialogBuilder = new AlertDialog.Builder(personalView);
                dialogBuilder.setMessage(R.string.STRING_SSL_CERTIFICATE_INVALID);
                // Not cancelable, so the dialog closes only through one of its two buttons, and
                // each button passes a decision to the handler.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(R.string.STRING_PROCEED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handler.proceed();
                    }
                });

                dialogBuilder.setNegativeButton(R.string.STRING_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling the load also closes this screen.
                        handler.cancel();
                        PersonalContactWebView.this.finish();
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();

                // Show the AlertDialog
                alertDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only a failed host lookup for the main page is replaced by the bundled error page;
            // other error codes and sub-resource failures keep the default handling.
            if(request.isForMainFrame() && ERROR_HOST_LOOKUP == error.getErrorCode())
            {
                web.loadUrl("file:///android_asset/webviewerrorpage.html");
            }
        }
    }
}
