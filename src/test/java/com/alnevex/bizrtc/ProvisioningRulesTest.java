/*
 * Pins down, through direct calls without the app running, the helpers that provisioning relies
 * on. These cover the FieldValidator checks at and just beyond their bounds, how
 * uMobilityOTAReceiver reorders codecs and splits a proxy from its port, and how INIFile parses
 * sections, keys and typed values. The INI test writes one file that mixes the awkward cases and
 * reads it back through each getter.
 */
package com.alnevex.bizrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.FieldValidator;
import com.alnevex.bizrtc.utility.INIFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/**
 * The rules the provisioning receivers rest on: the validators, the codec order, the proxy port
 * helpers and the INI file reading.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void validators()
    {
        // A trailing colon with no port is accepted, while a port of 70000, a leading hyphen, a
        // space and an empty label between dots are all rejected.
        assertTrue(FieldValidator.isValidProxy("pbx.example.test"));
        assertTrue(FieldValidator.isValidProxy("10.1.2.3:5061"));
        assertTrue(FieldValidator.isValidProxy("pbx.example.test:"));
        assertFalse(FieldValidator.isValidProxy("bad host"));
        assertFalse(FieldValidator.isValidProxy("pbx:70000"));
        assertFalse(FieldValidator.isValidProxy("-pbx"));
        assertFalse(FieldValidator.isValidProxy("bad..host:5073"));
        // A port is not allowed in a domain address, though it is in a proxy.
        assertFalse(FieldValidator.isValidDomainAddress("dns.test:53"));
        // The string and int overloads share the range: 65535 passes, while 0 and 65536 fail. A
        // letter inside the digits also fails.
        assertTrue(FieldValidator.isValidPort("65535"));
        assertFalse(FieldValidator.isValidPort("0"));
        assertFalse(FieldValidator.isValidPort("5o60"));
        assertFalse(FieldValidator.isValidPort(65536));
        // A plus sign followed by digits passes, while dashes fail.
        assertTrue(FieldValidator.isValidCellNumber("+15550100"));
        assertFalse(FieldValidator.isValidCellNumber("555-0100"));
        assertTrue(FieldValidator.isValidVoiceMail("*97#"));
        assertFalse(FieldValidator.isValidVoiceMail("vm"));
        assertTrue(FieldValidator.isValidVoiceMailPin("5080"));
        assertFalse(FieldValidator.isValidVoiceMailPin("50x"));
        // The value is read as hex: 3f is 63 and passes, while 40 is 64 and fails.
        assertTrue(FieldValidator.isValidDSCPValue("3f"));
        assertFalse(FieldValidator.isValidDSCPValue("40"));
        // Six dash-separated groups in mixed case pass, while five colon-separated groups fail.
        assertTrue(FieldValidator.isValidMacAd("0A-1b-2C-3d-4E-5f"));
        assertFalse(FieldValidator.isValidMacAd("0A:1b:2C:3d:4E"));
        assertTrue(FieldValidator.isValidSiteTag("site_1.a-b"));
        assertFalse(FieldValidator.isValidSiteTag("site 1"));
        assertTrue(FieldValidator.isValidEnSip(5000));
        assertFalse(FieldValidator.isValidEnSip(-1));
        // The remaining numeric checks are probed only at a value outside their accepted range.
        assertFalse(FieldValidator.isValidHoldType(2));
        assertTrue(FieldValidator.isValidRtpPacketization(30));
        assertFalse(FieldValidator.isValidRtpPacketization(25));
        assertFalse(FieldValidator.isValidEchoTailLength(513));
        assertFalse(FieldValidator.isValidToneLocalization(21));
        assertFalse(FieldValidator.isValidVideoFrames(0));
        assertFalse(FieldValidator.isValidVideoInitialBitrate(63));
        assertFalse(FieldValidator.isValidVideoMaxBitrate(4097));
        assertFalse(FieldValidator.isValidVideoResolution(4));
        assertFalse(FieldValidator.isValidInitialKeyFrameCount(11));
        assertFalse(FieldValidator.isValidKeyFrameInterval(0));
        assertFalse(FieldValidator.isValidRelockTime(3601));
        assertFalse(FieldValidator.isValidVideoPort(0));
    }

    /**
     * Listed codecs first and enabled, in file order without repeats; the rest of 2,3,1,0
     * follow unchecked, codec 2 disabled and last.
     */
    @Test
    public void codecOrder()
    {
        // With true the results go to slots 15, 16 and 24. For "8", the file value lands as codec
        // 1 and comes first and checked. The rest of 2,3,1,0, minus 1, is 2,3,0, with codec 2
        // moved last, giving 1,3,0,2. The checks are 1,0,0,0, and the enables are 1,1,1,0 because
        // 2 is last.
        Account a = new Account();
        uMobilityOTAReceiver.reShuffleCodecPriority(a, "8", true);
        assertEquals("1,3,0,2|1,0,0,0|1,1,1,0", a.getStringValues(15) + "|" + a.getStringValues(16) + "|" + a.getStringValues(24));
        // With false the results go to slots 17, 18 and 25. "9,18,9" gives 3 then 2, with the
        // repeated 9 skipped, and then the rest 1,0. Both listed codecs are checked. Codec 2 is
        // listed here, so all four stay enabled.
        uMobilityOTAReceiver.reShuffleCodecPriority(a, "9,18,9", false);
        assertEquals("3,2,1,0|1,1,0,0|1,1,1,1", a.getStringValues(17) + "|" + a.getStringValues(18) + "|" + a.getStringValues(25));
        // An empty list leaves slot 15 as the first call set it.
        uMobilityOTAReceiver.reShuffleCodecPriority(a, "", true);
        assertEquals("1,3,0,2", a.getStringValues(15));
    }

    @Test
    public void proxyPort()
    {
        // A port counts only when digits follow the colon; an empty port and "sip" do not.
        assertTrue(uMobilityOTAReceiver.isContainPort("pbx.test:5061"));
        assertFalse(uMobilityOTAReceiver.isContainPort("pbx.test"));
        assertFalse(uMobilityOTAReceiver.isContainPort("pbx.test:"));
        assertFalse(uMobilityOTAReceiver.isContainPort("pbx.test:sip"));
        assertEquals("pbx.test", uMobilityOTAReceiver.getProxyWithoutPort("pbx.test:5061"));
        assertEquals("pbx.test", uMobilityOTAReceiver.getProxyWithoutPort("pbx.test"));
        // The proxy is cut at the first colon, so "a:b:c" keeps only "a".
        assertEquals("a", uMobilityOTAReceiver.getProxyWithoutPort("a:b:c"));
    }

    @Test
    public void iniFileReading() throws Exception
    {
        File file = folder.newFile("t.ini");
        try (FileWriter out = new FileWriter(file))
        {
            // The file contains a key before any section, a comment line, a padded key, a value
            // that itself contains "=", a #-prefixed key, a non-numeric integer, several boolean
            // spellings and the same key in a second section.
            out.write("Orphan=1\n; comment\n[GENERAL SETTINGS]\n  Key One = a = b  \n#Hidden=1\nNum=42\nBad=4x\n"
                    + "T1= true\nT2=ON\nT3=1\nF1=False\nF2=0\nF3=off\nN=maybe\n[Other]\nNum=7\n");
        }
        INIFile ini = new INIFile(file.getPath());
        // The key written before any section adds no section of its own.
        assertArrayEquals(new String[] {"GENERAL SETTINGS", "Other"}, ini.getAllSectionNames());
        assertEquals("GENERAL SETTINGS", ini.getINISection("GENERAL SETTINGS").getSecName());
        // The key's padding is trimmed, but the value keeps everything after the first "=", spaces
        // included.
        assertEquals(" a = b  ", ini.getStringProperty("GENERAL SETTINGS", "Key One"));
        // A #-prefixed line is not a key, and a missing key or section reads as an empty string.
        assertEquals("", ini.getStringProperty("GENERAL SETTINGS", "Hidden"));
        assertEquals("", ini.getStringProperty("Missing", "Num"));
        assertEquals(Integer.valueOf(42), ini.getIntegerProperty("GENERAL SETTINGS", "Num"));
        assertEquals(Integer.valueOf(7), ini.getIntegerProperty("Other", "Num"));
        // A value that does not parse and a missing key both give null, not 0.
        assertNull(ini.getIntegerProperty("GENERAL SETTINGS", "Bad"));
        assertNull(ini.getIntegerProperty("GENERAL SETTINGS", "None"));
        // true (with a leading space), ON and 1 are read as true, and False, 0 and off as false,
        // whatever their case. Anything else gives null.
        for (String key : new String[] {"T1", "T2", "T3"}) assertTrue(ini.getBooleanProperty("GENERAL SETTINGS", key));
        for (String key : new String[] {"F1", "F2", "F3"}) assertFalse(ini.getBooleanProperty("GENERAL SETTINGS", key));
        assertNull(ini.getBooleanProperty("GENERAL SETTINGS", "N"));
        assertNull(ini.getBooleanProperty("GENERAL SETTINGS", "None"));
        assertEquals(0, ini.getPropertyNames("Missing").length);
        // A missing file gives an INIFile with no sections rather than an exception.
        assertEquals(0, new INIFile(file.getPath() + ".none").getAllSectionNames().length);
    }
}
