/*
 * Stores the device settings as name and text-value rows in the device table. A read loads every
 * row into a map, then copies into a fresh DeviceSettings only the names it finds, so a missing
 * name keeps the DeviceSettings default. A save writes all eight settings as text, replacing the
 * old rows. The names used in the two methods must match for a saved value to be read back.
 */
package com.alnevex.bizrtc.gui.DataStorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnevex.bizrtc.gui.settings.DeviceSettings;

import java.util.HashMap;

/**
 * The device settings, one row a setting. A setting never saved keeps its default.
 */
public class DeviceInterface
{
    private static final DeviceInterface object_ = new DeviceInterface();

    public static DeviceInterface getObject()
    {
        return object_;
    }

    public synchronized DeviceSettings getDeviceSettings()
    {
        HashMap<String, String> saved = new HashMap<String, String>();
        Cursor cursor = BizDatabase.get().query("device", new String[] {"name", "value"}, null, null, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                saved.put(cursor.getString(0), cursor.getString(1));
            }
        }
        finally
        {
            cursor.close();
        }
        DeviceSettings settings = new DeviceSettings();
        // The names here must match those written in updateDeviceSettings.
        if (saved.containsKey("cellDataInterface")) settings.setCellDataInterface(saved.get("cellDataInterface"));
        if (saved.containsKey("vpnInterface")) settings.setVPNInterface(saved.get("vpnInterface"));
        if (saved.containsKey("deviceMAC")) settings.setDeviceMAC(saved.get("deviceMAC"));
        // parseBoolean reads "true" in any case as true and any other text as false.
        if (saved.containsKey("deviceSharingMode")) settings.setDeviceSharingMode(Boolean.parseBoolean(saved.get("deviceSharingMode")));
        if (saved.containsKey("locationSharing")) settings.setLocationSharing(Boolean.parseBoolean(saved.get("locationSharing")));
        // The text was written by String.valueOf of an int, so "2" reads back as 2.
        if (saved.containsKey("toolReset")) settings.settoolReset(Integer.parseInt(saved.get("toolReset")));
        if (saved.containsKey("micSource")) settings.setMicSource(Integer.parseInt(saved.get("micSource")));
        if (saved.containsKey("audioMode")) settings.setAudioMode(Integer.parseInt(saved.get("audioMode")));
        return settings;
    }

    public synchronized void updateDeviceSettings(DeviceSettings settings)
    {
        // Every setting is written, including those left at their defaults.
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("cellDataInterface", settings.getCellDataInterface());
        values.put("vpnInterface", settings.getVPNInterface());
        values.put("deviceMAC", settings.getDeviceMAC());
        values.put("deviceSharingMode", String.valueOf(settings.getDeviceSharingMode()));
        values.put("locationSharing", String.valueOf(settings.getLocationSharing()));
        values.put("toolReset", String.valueOf(settings.gettoolReset()));
        values.put("micSource", String.valueOf(settings.getMicSource()));
        values.put("audioMode", String.valueOf(settings.getAudioMode()));

        SQLiteDatabase db = BizDatabase.get();
        // The transaction commits all eight rows together, or none of them if an exception is
        // thrown first.
        db.beginTransaction();
        try
        {
            for (String name : values.keySet())
            {
                ContentValues row = new ContentValues();
                row.put("name", name);
                row.put("value", values.get(name));
                // With name as the primary key, CONFLICT_REPLACE overwrites the earlier row, so
                // each setting keeps a single row.
                db.insertWithOnConflict("device", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
