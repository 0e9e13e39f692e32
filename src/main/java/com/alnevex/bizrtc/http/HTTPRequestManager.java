package com.alnevex.bizrtc.http;

import android.os.AsyncTask;
import android.os.Message;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.TC51Prov;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HTTPRequestManager
{

    public static final int HTTP_SUCCESS = 3;
    public static final int HTTP_FAIL = 4;
    public static final int HTTP_TIME_OUT = 32000;
    public static final int RESPONSE_HTTP_200 = 200;
    public static final int RESPONSE_HTTP_403 = 403;
    public static final int RESPONSE_HTTP_404 = 404;
    
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 8443;
    
    public static final int HTTP_DOWNLOAD_FAIL = 2;
    public static final int HTTP_DOWNLOAD_SUCCESS = 1;
    
    public static final int LOCAL_TRAIL_EXPIRE_HOURS = 168; // 7 days
    
    public static final long MINUTE_IN_MILIS = 60000;
    public static final long HOURS_MILIS_CONVERTER = 60 * MINUTE_IN_MILIS;
    
   
    public void fireHTTPRequest(HTTPData httpdata_)
    {
        HTTPRequest httpreq_ = new HTTPRequest();
        httpreq_.setHTTPData(httpdata_);
        httpreq_.execute();
    }
    
    public void downloadHTTPFileRequest(HTTPData httpdata_)
    {
        HTTPDownloadRequest httpreq_ = new HTTPDownloadRequest();
        httpreq_.setHTTPData(httpdata_);
        httpreq_.execute();
    }
    
    private class HTTPRequest extends AsyncTask<Void, Void, Void>{

        private HTTPData httpData = null;
        
        
        private void setHTTPData(HTTPData data_)
        {
            httpData = data_;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            if(httpData != null)
            {
                if(RTCLogger.getLogger().isLogEnableFor(10000))
                    RTCLogger.getLogger().debug("Request URL :: "+httpData.url_);
                HTTPData responsedata=null;
                if(httpData.url_.length()>0)
                    if(httpData.url_.startsWith("https"))
                    {
                        responsedata=fireHttpsURL(httpData.url_);
                    }else {
                        responsedata= fireURL(httpData.url_);
                    }
                
                if(null != responsedata)
                {
                    // module 0 is the TC51 provisioning module
                    if(httpData.module_ == 0)
                    {
                        responsedata.voidData_ = httpData.voidData_;
                        final Message msg = Message.obtain();
                        msg.what = HTTP_SUCCESS;
                        msg.obj = responsedata;
                        
                        if(RTCLogger.getLogger().isLogEnableFor(20000))
                            RTCLogger.getLogger().info("casting obj to tc51");
                        
                        TC51Prov locmodule = (TC51Prov) httpData.moduleObject_;
                        locmodule.postMessage(msg);
                    }
                }else
                {
                    if(RTCLogger.getLogger().isLogEnableFor(20000))
                        RTCLogger.getLogger().info("null request");
                }
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }
    
    private HTTPData fireURL(String urlString)
    {
        HTTPData httpData = new HTTPData();
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            int statusCode = urlConnection.getResponseCode();
            httpData.statusCode_ = statusCode;
            if (statusCode == RESPONSE_HTTP_200)
            { 
                httpData.response_ = readresponse(urlConnection.getInputStream());
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return httpData;
    }
    
    private HTTPData fireHttpsURL(String urlString)
    {
        HTTPData httpData = new HTTPData();
        HttpsURLConnection urlConnection = null;
        try
        {
        	 URL url = new URL(urlString);
             byPassHttpsCert.disableSSLCertificateChecking();
             GUIController.byPassCertificate();
              urlConnection = (HttpsURLConnection) url.openConnection();
            int statusCode = urlConnection.getResponseCode();
            
            httpData.statusCode_ = statusCode;
            if (statusCode == RESPONSE_HTTP_200)
            { 
                httpData.response_ = readresponse(urlConnection.getInputStream());
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return httpData;
    }
    private ByteArrayOutputStream readresponse(InputStream inputStr_)
    {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        try
        {
            byte[] byteBuffer = new byte[1024];
            int i = 0;
            while ( (i = inputStr_.read(byteBuffer)) > 0)
            {
                outStr.write(byteBuffer, 0, i);
            }
        } catch (IOException ex)
        {
           ex.printStackTrace();
        }

        return outStr;
    }
    
    private class HTTPDownloadRequest extends AsyncTask<Void, Void, Void>{

        private HTTPData httpData = null;
        
        private void setHTTPData(HTTPData data_)
        {
            httpData = data_;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            if(httpData != null)
            {
                if(RTCLogger.getLogger().isLogEnableFor(10000))
                    RTCLogger.getLogger().debug("Request URL :: "+httpData.url_);
                
                GUIController.byPassCertificate();
                
                boolean success = false;
                try
                {
                    success = downloadHttpFile(httpData.url_, httpData.localPath_);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                int result = HTTP_DOWNLOAD_FAIL;
                if (success)
                {
                    result = HTTP_DOWNLOAD_SUCCESS;
                }

                // module 0 is the TC51 provisioning module
                if (httpData.module_ == 0)
                {
                    HTTPData responsedata = new HTTPData();
                    responsedata.voidData_ = httpData.voidData_;
                    final Message msg = Message.obtain();
                    msg.what = result;
                    msg.obj = responsedata;

                    if (RTCLogger.getLogger().isLogEnableFor(20000))
                        RTCLogger.getLogger().info("casting obj to tc51");

                    TC51Prov locmodule = (TC51Prov) httpData.moduleObject_;
                    locmodule.postMessage(msg);

                }
            }
            else
            {
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                    RTCLogger.getLogger().info("null download request");
            }
            
           return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }

        
    }
    
    /**
     * Downloads the file at the given URL to a local path, skipping the
     * transfer when the server reports it as not modified.
     *
     * @param url_ URL of the file to download
     * @param localFilePath_ local path to write the file to
     * @return true if the file was downloaded or is unchanged
     * @throws IOException 
     */
    private boolean downloadHttpFile(String url_, String localFilePath_) throws IOException 
    {
        boolean result = false;
        if (0 < localFilePath_.length())
        {
            if (0 < url_.length())
            {
                // get the stored values from DAO properties
                Account account = AccountInterface.getObject().getActiveAccount();
                
                if(RTCLogger.getLogger().isLogEnableFor(20000))
                    RTCLogger.getLogger().info("Download link :: "+url_);

                GUIController.byPassCertificate();
                
                try
                {
                    URL connectUrl = new URL(url_);
                    HttpURLConnection urlConnection = (HttpURLConnection) connectUrl.openConnection();
                    
                    // get the last modified configuration of the ini file
                    long lastModifiedSet = account.getLongValues(92);
                    
                    if(RTCLogger.getLogger().isLogEnableFor(20000))
                        RTCLogger.getLogger().info("Last modified time of INI : "+lastModifiedSet);
                    
                    if (0 < lastModifiedSet && account.getStringValues(65).equals(url_))
                    {
                        urlConnection.setIfModifiedSince(lastModifiedSet);
                    }
                    
                    urlConnection.connect();
                    
                    ByteArrayOutputStream outStr = readresponse(urlConnection.getInputStream());
                    
                    if(RTCLogger.getLogger().isLogEnableFor(20000))
                        RTCLogger.getLogger().info("Response message : "+outStr);
                    
                    int httpResponseCode = urlConnection.getResponseCode();
                    
                    if (HttpURLConnection.HTTP_OK == httpResponseCode)
                    {
                        // the last modified details of ini file, saved once the file is written
                        lastModifiedSet = urlConnection.getLastModified();

                        if(RTCLogger.getLogger().isLogEnableFor(20000))
                            RTCLogger.getLogger().info("Changed last modified time of INI : "+lastModifiedSet);

                        // prepare to download the configuration from server.
                        InputStream inputStream = new BufferedInputStream(connectUrl.openStream(), 8192);

                        OutputStream outputStream = new FileOutputStream(localFilePath_);

                        byte[] buffer = new byte[1024];
                        int receivedlength;
                        while ((receivedlength = inputStream.read(buffer)) != (-1))
                        {
                            outputStream.write(buffer, 0, receivedlength);
                        }

                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        urlConnection.disconnect();

                        account.setLongValues(92, lastModifiedSet);
                        account.setStringValues(65, url_);
                        AccountInterface.getObject().updateAccount(account);
                        result = true;
                    }
                    else if (HttpURLConnection.HTTP_NOT_MODIFIED == httpResponseCode)
                    {
                        // file unchanged since the last download
                        result = true;
                    }

                }catch(Exception e)
                {
                    if(RTCLogger.getLogger().isLogEnableFor(40000))
                        RTCLogger.getLogger().info("E : "+e.toString());
                }
            }
        }
        return result;
    }

   
}
