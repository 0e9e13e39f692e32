/*
 * Stand-in for the native RTC logger (the engine's SWIG binding com.bizrtc.swig.RTCLogger).
 * It keeps the log level it is given and hands each enabled line to android.util.Log.
 */
package com.bizrtc.swig;

import android.util.Log;

public class RTCLogger
{
    private static final String TAG = "BizRTC";
    private static final RTCLogger logger_ = new RTCLogger();

    // 10000 debug, 20000 info, 40000 error: a line is written when its level is at or above this one
    private int logLevel_ = 0;

    public static RTCLogger getLogger()
    {
        return logger_;
    }

    public void setLogLevel(int level)
    {
        logLevel_ = level;
    }

    public boolean isLogEnableFor(int level)
    {
        return level >= logLevel_;
    }

    public void debug(String msg)
    {
        Log.d(TAG, msg);
    }

    public void info(String msg)
    {
        Log.i(TAG, msg);
    }

    public void error(String msg)
    {
        Log.e(TAG, msg);
    }
}
