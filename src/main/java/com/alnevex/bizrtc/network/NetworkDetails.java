package com.alnevex.bizrtc.network;

/**
 * The network the engine uses: its type, as NetworkListener.NetworkType numbers it, and address.
 */
public class NetworkDetails
{
    private static final String[] TYPE_NAMES = {"UNAVAILABLE", "WIFI", "MOBILE", "VPN", "VPN", "CELL"};
    private final int type_;
    private final String currentIP_;

    public NetworkDetails(int type, String ip)
    {
        type_ = type;
        currentIP_ = ip;
    }

    public String getNetworkTypeSTR()
    {
        return (type_ >= 0 && type_ < TYPE_NAMES.length) ? TYPE_NAMES[type_] : TYPE_NAMES[0];
    }

    public String getCurrentIP()
    {
        return currentIP_;
    }
}
