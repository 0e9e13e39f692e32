package com.alnevex.bizrtc.gui;

/**
 * One proxy of an account's proxy list: "host:port", its index in the provisioning file, its SIP
 * domain and transport (0 UDP, 1 TCP, 2 TLS).
 */
public class Proxy
{
    private long accountID_ = -1;
    private String proxyName_ = "";
    private int proxyIndex_ = 0;
    private String domainName_ = "";
    private int transport_ = 0;

    public long getAccountID() { return accountID_; }

    public void setAccountID(long accountID) { accountID_ = accountID; }

    public String getProxyName() { return proxyName_; }

    public void setProxyName(String proxyName) { proxyName_ = proxyName; }

    public int getProxyIndex() { return proxyIndex_; }

    public void setProxyIndex(int proxyIndex) { proxyIndex_ = proxyIndex; }

    public String getDomainName() { return domainName_; }

    public void setDomainName(String domainName) { domainName_ = domainName; }

    public int getTransport() { return transport_; }

    public void setTransport(int transport) { transport_ = transport; }
}
