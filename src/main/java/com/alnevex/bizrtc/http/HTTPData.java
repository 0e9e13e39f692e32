package com.alnevex.bizrtc.http;

import java.io.ByteArrayOutputStream;

/**
 * One HTTP request and its answer, handed between HTTPRequestManager and the module that asked.
 */
public class HTTPData
{
    public String url_ = "";
    public String localPath_ = "";
    // the module that asked: 0 is TC51 provisioning
    public int module_ = -1;
    public Object moduleObject_ = null;
    // the asking module's own data, handed back with the answer
    public Object voidData_ = null;
    // -1 until a server answers
    public int statusCode_ = -1;
    public ByteArrayOutputStream response_ = null;
}
