package com.alnevex.bizrtc.gui;

import com.alnevex.bizrtc.gui.dialplan.DialPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A SIP account. Its settings are values kept by slot number (slot 1 is the account id), each
 * slot holding one type: String, int, long, boolean, String[] or int[]. A slot never set reads
 * as "", 0, false or null. The account also holds its proxies, E911 numbers, custom ringtones
 * and dial plans.
 */
public class Account
{
    private final Map<Integer, Object> values_ = new TreeMap<Integer, Object>();
    private ArrayList<Proxy> proxyLists_ = new ArrayList<Proxy>();
    private ArrayList<BizEmergencyNumber> e911Lists_ = new ArrayList<BizEmergencyNumber>();
    private ArrayList<CustomRingtone> customRingtones_ = new ArrayList<CustomRingtone>();
    private final HashMap<Integer, ArrayList<DialPlan>> dialPlans_ = new HashMap<Integer, ArrayList<DialPlan>>();

    /**
     * Every slot that holds a value, for storage.
     */
    public Map<Integer, Object> getAllValues()
    {
        return values_;
    }

    public void setValue(int slot, Object value)
    {
        values_.put(slot, value);
    }

    public String getStringValues(int slot)
    {
        Object value = values_.get(slot);
        return (value instanceof String) ? (String) value : "";
    }

    public void setStringValues(int slot, String value)
    {
        values_.put(slot, value == null ? "" : value);
    }

    public int getINTValues(int slot)
    {
        Object value = values_.get(slot);
        return (value instanceof Integer) ? (Integer) value : 0;
    }

    public void setINTValues(int slot, int value)
    {
        values_.put(slot, value);
    }

    public long getLongValues(int slot)
    {
        Object value = values_.get(slot);
        return (value instanceof Long) ? (Long) value : 0L;
    }

    public void setLongValues(int slot, long value)
    {
        values_.put(slot, value);
    }

    public boolean getBooleanValues(int slot)
    {
        Object value = values_.get(slot);
        return (value instanceof Boolean) && (Boolean) value;
    }

    public void setBooleanValues(int slot, boolean value)
    {
        values_.put(slot, value);
    }

    public String[] getStringValue(int slot)
    {
        Object value = values_.get(slot);
        return (value instanceof String[]) ? (String[]) value : null;
    }

    public void setStringValue(int slot, String[] value)
    {
        values_.put(slot, value);
    }

    public int[] getIntArrayValue(int slot)
    {
        Object value = values_.get(slot);
        return (value instanceof int[]) ? (int[]) value : null;
    }

    public void setIntArrayValue(int slot, int[] value)
    {
        values_.put(slot, value);
    }

    public ArrayList<Proxy> getProxyLists()
    {
        return proxyLists_;
    }

    public void setProxyLists(ArrayList<Proxy> proxies)
    {
        proxyLists_ = proxies;
    }

    public ArrayList<BizEmergencyNumber> getE911Lists()
    {
        return e911Lists_;
    }

    public void setE911Lists(ArrayList<BizEmergencyNumber> numbers)
    {
        e911Lists_ = numbers;
    }

    public ArrayList<CustomRingtone> getCustomRingtoneData()
    {
        return customRingtones_;
    }

    public void setCustomRingtoneData(ArrayList<CustomRingtone> ringtones)
    {
        customRingtones_ = ringtones;
    }

    /**
     * The dial plans kept under the slot (81 is the custom dial plan). The list is the account's
     * own, so changes to it change the account.
     */
    public ArrayList<DialPlan> getDialPlan(int slot)
    {
        ArrayList<DialPlan> plans = dialPlans_.get(slot);
        if (plans == null)
        {
            plans = new ArrayList<DialPlan>();
            dialPlans_.put(slot, plans);
        }
        return plans;
    }

    public Map<Integer, ArrayList<DialPlan>> getAllDialPlans()
    {
        return dialPlans_;
    }
}
