/*
 * Shows a full-screen WebView that signs the active account into a web portal. onCreate builds the
 * portal URL in one of two ways. If the account has a value at key 151, it targets that host.
 * Otherwise it takes a host:port from the proxy at GUIController.currentProxyIndex_ or from the
 * account value at key 9, and targets port 8443 on that host. The static featureSettingsUtility_
 * is set in onCreate and cleared on cancel or back, and the inner WebViewClient reads it to decide
 * whether it can show the certificate dialog.
 */
package com.alnevex.bizrtc.gui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.alnevex.bizrtc.gui.DataStorage.ProxyListInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.Proxy;

import java.util.ArrayList;

public  class FeatureSettingsUtility extends Activity implements View.OnClickListener{
	
	WebView web; 
	/**
	 * Static handle returned by getInstance; it is non-null only from onCreate until cancel or
	 * back, and the SSL dialog is shown only while it is set.
	 */
	static FeatureSettingsUtility featureSettingsUtility_;
	private ProgressBar progressBar;
	private View horizontalshadow ;
	/**
	 * Recreated on every certificate error, so it only ever holds the builder of the latest
	 * dialog.
	 */
	AlertDialog.Builder dialogBuilder = null;
	public static FeatureSettingsUtility getInstance() {
		
		return featureSettingsUtility_;
	}
	@Override
 	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		ImageButton webViewButton = (ImageButton) findViewById(R.id.buttoncancel);
		TextView topbarText = (TextView) findViewById(R.id.webviewtopbar);
		topbarText.setText("Feature setting");
		webViewButton.setOnClickListener(this);
		horizontalshadow = findViewById(R.id.horizontalshadow);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Set before any page load starts, so an SSL error during the first load already finds an
		// owner for its dialog.
		featureSettingsUtility_ = FeatureSettingsUtility.this;
		Intent intent = getIntent() ;
 		String contentURL = intent.getStringExtra("URL");
 		if(RTCLogger.getLogger().isLogEnableFor(0)) {
 			RTCLogger.getLogger().info("Open Browser URL ::"+ contentURL);
 		}
 		// enterprisePortalUrl stays "" when there is no account or no usable address, and then
 		// nothing is loaded.
 		String PROXY = "";
 		String UMC_ID = null;
 		String enterprisePortalUrl = "" ;
 		Account account =  com.alnevex.bizrtc.gui.DataStorage.AccountInterface.getObject().getActiveAccount();
 		if (null != account) {
			// enterprise web portal server
			String enterWebPortalServer = account.getStringValues(151);
			
			// A null value becomes "", so exactly one of the two length checks below runs.
			if(null == enterWebPortalServer) enterWebPortalServer = "";
			
			if(0 < enterWebPortalServer.length()) {
				GUIController.byPassCertificate();
 				String temporaryProxy = account.getStringValues(9);
 				// The values at keys 3 and 4 are passed through Uri.encode so that characters such
 				// as & or = cannot break the query string.
 				String newURL = "https" + "://" + enterWebPortalServer + "/customer/umc/userlogin?usrname="
 						+ Uri.encode(account.getStringValues(3))
 						+ "&pssword=" + Uri.encode(account.getStringValues(4));
 				
 				// The port part of the key-9 value becomes umc_id: "host:5070" gives 5070, while
 				// "host" or null falls back to 5060.
 				if (null == temporaryProxy || !temporaryProxy.contains(":"))			
 					UMC_ID = String.valueOf(5060);
 				
 				if (null != temporaryProxy && temporaryProxy.contains(":")) 
 					UMC_ID = temporaryProxy.split(":")[1];
 				
 				newURL = newURL + "&umc_id=" + UMC_ID;
 				enterprisePortalUrl = newURL;
 				if (RTCLogger.getLogger().isLogEnableFor(20000)) {
 					// the query string carries the credentials and is left out of the log
 					RTCLogger.getLogger().info("PROXY :: " + enterWebPortalServer + ", " + "UMC ID :: " + UMC_ID + " , URL :: " + enterprisePortalUrl.split("\\?")[0]);
 				}
			}
			// Runs only when no portal host is set, so this is the proxy-based path.
			if(0 >= enterWebPortalServer.length()){
 				
 				// whether the proxy list is used
 				boolean isMultiProxy = account.getBooleanValues(119);

 				String temporaryProxy = null;

 				// The selected proxy from the list is preferred. An empty proxy name, or an index
 				// outside the list (including -1), falls back to the account value at key 9.
 				if (true == isMultiProxy) {
 					try {
 						ArrayList<Proxy> proxyLists = ProxyListInterface.getObject().getAllProxyLists(account.getLongValues(1));
 						Proxy proxy = proxyLists.get(GUIController.currentProxyIndex_);
 						temporaryProxy = proxy.getProxyName();
 						if ((null == temporaryProxy) || (0 >= temporaryProxy.length())) {
 							temporaryProxy = account.getStringValues(9);
 						}
 					}catch(IndexOutOfBoundsException e) {
 						e.printStackTrace();
 						temporaryProxy = account.getStringValues(9);
 					}
 				} else {
 					temporaryProxy = account.getStringValues(9);
 				}
				GUIController.byPassCertificate();

 				String[] parts = temporaryProxy.split(":");
 				if(null != parts && 2 == parts.length) {
 					PROXY	= parts[0];
 					UMC_ID 	= parts[1];
 					String newURL = "https"+ "://" +PROXY+ ":" + "8443" + "/umc/userlogin.jsp?usrname="
 							+ Uri.encode(account.getStringValues(3))
 							+ "&pssword=" + Uri.encode(account.getStringValues(4)) ;
 					newURL = newURL + "&umc_id=" + UMC_ID;
 					enterprisePortalUrl = newURL;
 					if (RTCLogger.getLogger().isLogEnableFor(20000)) {
 						RTCLogger.getLogger().info("PROXY :: " + PROXY + ", " + "UMC ID :: " + UMC_ID + " , URL :: " + enterprisePortalUrl.split("\\?")[0]);
 					}
 				}
 			}
 		}
		web = (WebView) findViewById(R.id.webBrowser);
		// The client is attached before loadUrl, so redirects, errors and certificate problems on
		// the first load go through myWebClient.
		web.setWebViewClient(new myWebClient());
		web.getSettings().setJavaScriptEnabled(true);
		// Only the part before '?' is logged, which keeps the query string out of the log.
		if ( RTCLogger.getLogger().isLogEnableFor(20000)) {
			RTCLogger.getLogger().info("load url :: "+ enterprisePortalUrl.split("\\?")[0]);
		}
		if(0 != enterprisePortalUrl.length()) {
			web.loadUrl(enterprisePortalUrl);
		}
	}
 	@Override
	public void onClick(View view) {
 		int clickedId = view.getId();
		switch (clickedId) {
			case R.id.buttoncancel: {
				// Clearing the static handle first stops myWebClient from building dialogs on a
				// finishing activity.
				featureSettingsUtility_ = null;
				FeatureSettingsUtility.this.finish();
				break;
			}
		}
	}
	/**
	 * Keeps navigation inside this WebView, toggles the progress bar against the shadow view, and
	 * handles certificate and timeout errors.
	 */
	public class myWebClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
			horizontalshadow.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			horizontalshadow.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this view
				// instead of handing it to another app.
				view.loadUrl(url) ;  
				return true;
		}
		
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler,SslError error) {
			// The dialog cannot be cancelled by touch, so the load waits until Proceed or Cancel
			// calls handler.proceed() or handler.cancel().
			if(null != featureSettingsUtility_) {
				dialogBuilder = new AlertDialog.Builder(featureSettingsUtility_) ;
		        dialogBuilder.setMessage(R.string.STRING_SSL_CERTIFICATE_INVALID);
		        dialogBuilder.setCancelable(false);
		        dialogBuilder.setPositiveButton(R.string.STRING_PROCEED,
		          new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		              handler.proceed();
		            }
		          });
		        dialogBuilder.setNegativeButton(R.string.STRING_CANCEL, 
		          new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		              handler.cancel();
		            }
		          });
		        AlertDialog alertDialog = dialogBuilder.create();
		        alertDialog.show();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Only timeouts swap in the bundled error page; other errors get just the default
			// handling from super.
			if ( android.webkit.WebViewClient.ERROR_TIMEOUT == error.getErrorCode() )
			{
				web.loadUrl("file:///android_asset/webviewerrorpage.html") ;
			
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Same cleanup as the cancel button, so myWebClient stops using this instance.
		featureSettingsUtility_ = null;
		FeatureSettingsUtility.this.finish();
		super.onBackPressed();
		
	}

}
