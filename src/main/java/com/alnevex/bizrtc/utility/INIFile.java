package com.alnevex.bizrtc.utility;

import com.bizrtc.swig.RTCLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/**
 * Reads an INI file: "[Section]" lines open a section and "key=value" lines fill it, in file
 * order. Lines starting with ';' or '#' are comments. Names are case-sensitive and trimmed; a
 * value is kept as written after the '=', spaces included. A file that cannot be read has no
 * sections.
 */
public class INIFile
{
    public static class INISection
    {
        private final String secName_;
        private final LinkedHashMap<String, String> properties_ = new LinkedHashMap<String, String>();

        INISection(String name)
        {
            secName_ = name;
        }

        public String getSecName()
        {
            return secName_;
        }
    }

    private final LinkedHashMap<String, INISection> sections_ = new LinkedHashMap<String, INISection>();

    public INIFile(String path)
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8")))
        {
            INISection section = null;
            String line;
            while ((line = reader.readLine()) != null)
            {
                String trimmed = line.trim();
                if (trimmed.length() == 0 || trimmed.startsWith(";") || trimmed.startsWith("#"))
                {
                    continue;
                }
                if (trimmed.startsWith("[") && trimmed.endsWith("]"))
                {
                    String name = trimmed.substring(1, trimmed.length() - 1).trim();
                    section = sections_.get(name);
                    if (section == null)
                    {
                        section = new INISection(name);
                        sections_.put(name, section);
                    }
                }
                else if (section != null && line.indexOf('=') > 0)
                {
                    int separator = line.indexOf('=');
                    section.properties_.put(line.substring(0, separator).trim(), line.substring(separator + 1));
                }
            }
        }
        catch (Exception e)
        {
            if(RTCLogger.getLogger().isLogEnableFor(40000)) RTCLogger.getLogger().error("INI read e :: " + e.toString());
        }
    }

    public String[] getAllSectionNames()
    {
        return sections_.keySet().toArray(new String[0]);
    }

    public INISection getINISection(String name)
    {
        return sections_.get(name);
    }

    public String[] getPropertyNames(String section)
    {
        INISection iniSection = sections_.get(section);
        return iniSection == null ? new String[0] : iniSection.properties_.keySet().toArray(new String[0]);
    }

    /**
     * "" when the section or key is missing.
     */
    public String getStringProperty(String section, String key)
    {
        INISection iniSection = sections_.get(section);
        String value = (iniSection == null) ? null : iniSection.properties_.get(key);
        return value == null ? "" : value;
    }

    /**
     * null when the key is missing or its value is not a whole number.
     */
    public Integer getIntegerProperty(String section, String key)
    {
        try
        {
            return Integer.valueOf(getStringProperty(section, key).trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * true for "true", "1", "yes" or "on" and false for "false", "0", "no" or "off", in any case;
     * null for a missing key or any other value.
     */
    public Boolean getBooleanProperty(String section, String key)
    {
        String value = getStringProperty(section, key).trim().toLowerCase();
        if (value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on"))
        {
            return Boolean.TRUE;
        }
        if (value.equals("false") || value.equals("0") || value.equals("no") || value.equals("off"))
        {
            return Boolean.FALSE;
        }
        return null;
    }
}
