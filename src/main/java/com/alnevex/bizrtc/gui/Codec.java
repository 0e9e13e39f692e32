package com.alnevex.bizrtc.gui;

/**
 * One entry of a codec priority list: the codec id, whether it is checked and whether it is
 * enabled ("1" or "0").
 */
public class Codec
{
    public String codecintValue;
    public String checkvalue;
    public String isEnable;

    public Codec(String codecintValue, String checkvalue, String isEnable)
    {
        this.codecintValue = codecintValue;
        this.checkvalue = checkvalue;
        this.isEnable = isEnable;
    }
}
