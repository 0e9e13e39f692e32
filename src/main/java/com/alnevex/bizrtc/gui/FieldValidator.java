package com.alnevex.bizrtc.gui;

/**
 * Checks the values a provisioning file gives before they are applied. Each check takes the
 * value as the file has it and says whether it may be used.
 */
public class FieldValidator
{
    private static final String HOST = "(?=[A-Za-z0-9])[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*(?<=[A-Za-z0-9])";

    private static boolean inRange(int value, int min, int max)
    {
        return value >= min && value <= max;
    }

    public static boolean isValidPort(int port)
    {
        return inRange(port, 1, 65535);
    }

    public static boolean isValidPort(String port)
    {
        return port != null && port.trim().matches("[0-9]{1,5}") && isValidPort(Integer.parseInt(port.trim()));
    }

    public static boolean isValidVideoPort(int port)
    {
        return isValidPort(port);
    }

    /**
     * A host name or address, optionally followed by ":" and a port. A trailing ":" with no port
     * is accepted: the receivers complete it with the default port.
     */
    public static boolean isValidProxy(String proxy)
    {
        if (proxy == null || !proxy.equals(proxy.trim()))
        {
            return false;
        }
        int separator = proxy.indexOf(':');
        String host = (separator == -1) ? proxy : proxy.substring(0, separator);
        String port = (separator == -1) ? "" : proxy.substring(separator + 1);
        return host.matches(HOST) && (port.length() == 0 || isValidPort(port));
    }

    /**
     * A host name or address without a port.
     */
    public static boolean isValidDomainAddress(String address)
    {
        return address != null && address.matches(HOST);
    }

    public static boolean isValidCellNumber(String number)
    {
        return number != null && number.matches("\\+?[0-9]{3,15}");
    }

    /**
     * A number that can be dialled: digits, '*', '#' and a leading '+'.
     */
    public static boolean isValidVoiceMail(String number)
    {
        return number != null && number.matches("\\+?[0-9*#]{1,32}");
    }

    /**
     * Digits only.
     */
    public static boolean isValidVoiceMailPin(String pin)
    {
        return pin != null && pin.matches("[0-9]{1,16}");
    }

    /**
     * A DSCP value in hexadecimal, 00 to 3F.
     */
    public static boolean isValidDSCPValue(String dscp)
    {
        return dscp != null && dscp.matches("[0-9A-Fa-f]{1,2}") && Integer.parseInt(dscp, 16) <= 63;
    }

    /**
     * Six pairs of hexadecimal digits separated by ':' or '-'.
     */
    public static boolean isValidMacAd(String mac)
    {
        return mac != null && mac.matches("[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}");
    }

    /**
     * Letters, digits, '-', '_' and '.', up to 64.
     */
    public static boolean isValidSiteTag(String siteTag)
    {
        return siteTag != null && siteTag.matches("[A-Za-z0-9._-]{1,64}");
    }

    /**
     * An option number: zero or more.
     */
    public static boolean isValidEnSip(int value)
    {
        return value >= 0;
    }

    /**
     * 0 or 1.
     */
    public static boolean isValidHoldType(int value)
    {
        return inRange(value, 0, 1);
    }

    /**
     * 10 to 60 ms in steps of 10.
     */
    public static boolean isValidRtpPacketization(int ptime)
    {
        return inRange(ptime, 10, 60) && ptime % 10 == 0;
    }

    /**
     * 0 to 512 ms.
     */
    public static boolean isValidEchoTailLength(int length)
    {
        return inRange(length, 0, 512);
    }

    /**
     * A country tone set, 0 to 20.
     */
    public static boolean isValidToneLocalization(int value)
    {
        return inRange(value, 0, 20);
    }

    /**
     * 1 to 30 frames a second.
     */
    public static boolean isValidVideoFrames(int frames)
    {
        return inRange(frames, 1, 30);
    }

    /**
     * 64 to 2048 kbit/s.
     */
    public static boolean isValidVideoInitialBitrate(int bitrate)
    {
        return inRange(bitrate, 64, 2048);
    }

    /**
     * 64 to 4096 kbit/s.
     */
    public static boolean isValidVideoMaxBitrate(int bitrate)
    {
        return inRange(bitrate, 64, 4096);
    }

    /**
     * A resolution choice, 0 to 3.
     */
    public static boolean isValidVideoResolution(int resolution)
    {
        return inRange(resolution, 0, 3);
    }

    /**
     * 0 to 10 key frames.
     */
    public static boolean isValidInitialKeyFrameCount(int count)
    {
        return inRange(count, 0, 10);
    }

    /**
     * 1 to 60 s.
     */
    public static boolean isValidKeyFrameInterval(int interval)
    {
        return inRange(interval, 1, 60);
    }

    /**
     * 0 to 3600 s.
     */
    public static boolean isValidRelockTime(int seconds)
    {
        return inRange(seconds, 0, 3600);
    }
}
