/*
 * One static call replaces the process-wide HttpsURLConnection defaults. The socket factory comes
 * from a TLS context whose trust manager accepts any server chain, and the host name verifier
 * accepts any name. The new defaults apply to HTTPS connections opened after the call.
 */
package com.alnevex.bizrtc.http;

import com.bizrtc.swig.RTCLogger;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The provisioning and contact servers use their own certificates: HTTPS connections accept the
 * server's certificate and host name without checking them against a trusted authority.
 */
public class byPassHttpsCert
{
    public static void disableSSLCertificateChecking()
    {
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            public void checkClientTrusted(X509Certificate[] certs, String authType) { }
            public void checkServerTrusted(X509Certificate[] certs, String authType) { }
        } };
        try
        {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            sslContext.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) { return true; }
            });
        }
        catch (Exception e)
        {
            // If the context cannot be created or initialized, the failure is only logged and the
            // earlier defaults stay in place.
            if(RTCLogger.getLogger().isLogEnableFor(40000)) RTCLogger.getLogger().error("disableSSLCertificateChecking e :: " + e.toString());
        }
    }
}
