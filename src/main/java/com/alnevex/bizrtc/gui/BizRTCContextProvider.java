/*
 * Holds the Application that BizRTC.onCreate passes in. getContext dereferences it, so it throws a
 * NullPointerException if called before setContext.
 */
package com.alnevex.bizrtc.gui;

import android.app.Application;
import android.content.Context;

/**
 * Gives every part of the application its Application and context.
 */
public class BizRTCContextProvider
{
    private static Application application_ = null;

    public static void setContext(Application application)
    {
        application_ = application;
    }

    public static Context getContext()
    {
        return application_.getApplicationContext();
    }

    public static Application getApplication()
    {
        return application_;
    }
}
