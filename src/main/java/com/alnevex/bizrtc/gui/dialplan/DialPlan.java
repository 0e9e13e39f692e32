package com.alnevex.bizrtc.gui.dialplan;

import java.util.LinkedHashMap;

/**
 * A dial plan: its name, whether it is active (1) and its rules, each a key and value of the
 * provisioning file's DialPlan section, in file order.
 */
public class DialPlan
{
    private String name_ = "";
    private int isActive_ = 0;
    private final LinkedHashMap<String, String> rules_ = new LinkedHashMap<String, String>();

    public String getName() { return name_; }

    public void setName(String name) { name_ = name; }

    public int getIsActive() { return isActive_; }

    public void setIsActive(int isActive) { isActive_ = isActive; }

    public LinkedHashMap<String, String> getRules() { return rules_; }
}
