/*
 * Keeps each account as a row of the account table. Its typed slot values go in account_value with
 * the value's type name beside the text, and its proxies, E911 numbers, ringtones and dial plans
 * go in their own tables keyed by account id. A read builds a fresh Account from all of these
 * tables. A save deletes the account's stored rows and inserts the current ones inside one
 * transaction. The active account row is made on the first read, so a fresh install returns an
 * account. Most reads and saves are synchronized on the single instance.
 */
package com.alnevex.bizrtc.gui.DataStorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.CustomRingtone;
import com.alnevex.bizrtc.gui.dialplan.DialPlan;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Saves and reads the accounts. Each account is a row keyed by the id it carries in slot 1, with
 * its values by slot and its lists in their own tables. A fresh install has one empty active
 * account.
 */
public class AccountInterface
{
    /**
     * The one instance; its lock orders the synchronized reads and saves.
     */
    private static final AccountInterface object_ = new AccountInterface();

    public static AccountInterface getObject()
    {
        return object_;
    }

    /**
     * Finds or makes the active account's id, then builds that account from every table.
     */
    public synchronized Account getActiveAccount()
    {
        return readAccount(activeAccountId());
    }

    public synchronized ArrayList<Account> getAllAccounts()
    {
        // Called for its side effect: on a fresh install it inserts the active account, so the
        // list below holds that one account.
        activeAccountId();
        // Ids are gathered and the cursor closed before any account is read, because readAccount
        // opens its own queries. Accounts come out in ascending id order.
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cursor = BizDatabase.get().query("account", new String[] {"id"}, null, null, null, null, "id");
        try
        {
            while (cursor.moveToNext())
            {
                ids.add(cursor.getLong(0));
            }
        }
        finally
        {
            cursor.close();
        }
        ArrayList<Account> accounts = new ArrayList<Account>();
        for (long id : ids)
        {
            accounts.add(readAccount(id));
        }
        return accounts;
    }

    /**
     * The user name of the active account.
     */
    public String getActivatedUser()
    {
        return getActiveAccount().getStringValues(3);
    }

    /**
     * Saves every value of the account under its id (slot 1).
     */
    public synchronized void updateAccount(Account account)
    {
        String id = String.valueOf(account.getLongValues(1));
        SQLiteDatabase db = BizDatabase.get();
        db.beginTransaction();
        try
        {
            // All stored values of the account go first, so the rows left match the map exactly,
            // and a slot whose value is now null disappears and reads back as its default. If
            // anything throws before the commit, the delete is rolled back along with the rest.
            db.delete("account_value", "account_id = ?", new String[] {id});
            for (Map.Entry<Integer, Object> entry : account.getAllValues().entrySet())
            {
                // Slot 1 is skipped because readAccount puts the row id back into it.
                if (entry.getKey() == 1 || entry.getValue() == null)
                {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("account_id", id);
                values.put("slot", entry.getKey());
                // The simple class name is what decode switches on: "String", "Integer", "Long",
                // "Boolean", "String[]" or "int[]".
                values.put("type", entry.getValue().getClass().getSimpleName());
                values.put("value", encode(entry.getValue()));
                db.insert("account_value", null, values);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Sets one named value of the account and saves it. "HiddenLicenseURL" is the license server
     * URL kept in slot 107.
     */
    public void updateAccount(Account account, String column, String value)
    {
        // Any other column name changes nothing and just saves the account as it is.
        if ("HiddenLicenseURL".equals(column))
        {
            account.setStringValues(107, value);
        }
        updateAccount(account);
    }

    /**
     * The id comes as its own argument, not from slot 1.
     */
    public void updateProxyLists(Account account, long accountId)
    {
        ProxyListInterface.getObject().saveProxies(accountId, account.getProxyLists());
    }

    public void updateE911Lists(Account account, long accountId)
    {
        EmergencyListInterface.getObject().saveEmergencyNumbers(accountId, account.getE911Lists());
    }

    public synchronized void updateCustomRingtoneData(ArrayList<CustomRingtone> ringtones, long accountId)
    {
        SQLiteDatabase db = BizDatabase.get();
        db.beginTransaction();
        try
        {
            // The stored ringtones are replaced by the list, in list order; an empty list clears
            // them.
            db.delete("ringtone", "account_id = ?", new String[] {String.valueOf(accountId)});
            for (CustomRingtone ringtone : ringtones)
            {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("name", ringtone.getRingToneName());
                values.put("rule", ringtone.getRingToneRule());
                // Stored as 1 or 0; readAccount reads only 1 as enabled.
                values.put("bluecode", ringtone.isBlueCodeRingEnable() ? 1 : 0);
                db.insert("ringtone", null, values);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Saves the account's dial plans in place of the stored ones.
     */
    public synchronized void reStructureDialPlan(Account account)
    {
        long accountId = account.getLongValues(1);
        SQLiteDatabase db = BizDatabase.get();
        db.beginTransaction();
        try
        {
            // The plans of all slots are replaced together. A slot with an empty list leaves no
            // rows and comes back only when getDialPlan makes it again.
            db.delete("dialplan", "account_id = ?", new String[] {String.valueOf(accountId)});
            for (Map.Entry<Integer, ArrayList<DialPlan>> entry : account.getAllDialPlans().entrySet())
            {
                for (DialPlan plan : entry.getValue())
                {
                    if (plan == null)
                    {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("account_id", accountId);
                    values.put("slot", entry.getKey());
                    values.put("name", plan.getName());
                    values.put("active", plan.getIsActive());
                    // The rules map is stored as one JSON object text, and readAccount puts each
                    // key back with its value as a string.
                    values.put("rules", new JSONObject(plan.getRules()).toString());
                    db.insert("dialplan", null, values);
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * The id of the active account, made on a fresh install.
     */
    private long activeAccountId()
    {
        SQLiteDatabase db = BizDatabase.get();
        long id = -1;
        // Ordered by id with a limit of one, so if several rows are marked active the lowest id is
        // used.
        Cursor cursor = db.query("account", new String[] {"id"}, "active = 1", null, null, null, "id", "1");
        try
        {
            if (cursor.moveToFirst())
            {
                id = cursor.getLong(0);
            }
        }
        finally
        {
            cursor.close();
        }
        if (id == -1)
        {
            ContentValues values = new ContentValues();
            values.put("active", 1);
            // The new row's id from insert becomes the account id, and AUTOINCREMENT keeps it from
            // reusing the id of a deleted account.
            id = db.insert("account", null, values);
            if(RTCLogger.getLogger().isLogEnableFor(20000)) RTCLogger.getLogger().info("created active account :: " + id);
        }
        return id;
    }

    private Account readAccount(long id)
    {
        SQLiteDatabase db = BizDatabase.get();
        String[] idArg = new String[] {String.valueOf(id)};
        Account account = new Account();
        // Slot 1 is set first, so the account carries its id even with no stored values.
        account.setLongValues(1, id);

        Cursor cursor = db.query("account_value", new String[] {"slot", "type", "value"}, "account_id = ?", idArg, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                // Each row's type name picks how its text is turned back into a value.
                account.setValue(cursor.getInt(0), decode(cursor.getString(1), cursor.getString(2)));
            }
        }
        finally
        {
            cursor.close();
        }

        account.setProxyLists(ProxyListInterface.getObject().getAllProxyLists(id));
        account.setE911Lists(EmergencyListInterface.getObject().getEmergencyNumbers(id));

        ArrayList<CustomRingtone> ringtones = new ArrayList<CustomRingtone>();
        // Ordered by rowid, so ringtones come back in the order they were inserted.
        cursor = db.query("ringtone", new String[] {"name", "rule", "bluecode"}, "account_id = ?", idArg, null, null, "rowid");
        try
        {
            while (cursor.moveToNext())
            {
                CustomRingtone ringtone = new CustomRingtone();
                ringtone.setRingToneName(cursor.getString(0));
                ringtone.setRingToneRule(cursor.getString(1));
                ringtone.setIsBlueCodeRingEnable(cursor.getInt(2) == 1);
                ringtones.add(ringtone);
            }
        }
        finally
        {
            cursor.close();
        }
        account.setCustomRingtoneData(ringtones);

        cursor = db.query("dialplan", new String[] {"slot", "name", "active", "rules"}, "account_id = ?", idArg, null, null, "rowid");
        try
        {
            while (cursor.moveToNext())
            {
                DialPlan plan = new DialPlan();
                plan.setName(cursor.getString(1));
                plan.setIsActive(cursor.getInt(2));
                // Bad JSON text throws here and ends the loop. Plans read so far stay on the
                // account; the error is logged and the remaining plans are left out.
                JSONObject rules = new JSONObject(cursor.getString(3));
                for (Iterator<String> keys = rules.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    plan.getRules().put(key, rules.getString(key));
                }
                // getDialPlan makes the slot's list on first use, so each plan lands under the
                // slot it was saved from.
                account.getDialPlan(cursor.getInt(0)).add(plan);
            }
        }
        catch (Exception e)
        {
            if(RTCLogger.getLogger().isLogEnableFor(40000)) RTCLogger.getLogger().error("reading dial plan e :: " + e.toString());
        }
        finally
        {
            cursor.close();
        }
        return account;
    }

    /**
     * Arrays become JSON array text: {"a","b"} gives ["a","b"] and {3,4} gives [3,4]. Any other
     * value becomes its String.valueOf, so true gives "true" and 42L gives "42".
     */
    private static String encode(Object value)
    {
        if (value instanceof String[])
        {
            JSONArray array = new JSONArray();
            for (String item : (String[]) value) array.put(item);
            return array.toString();
        }
        if (value instanceof int[])
        {
            JSONArray array = new JSONArray();
            for (int item : (int[]) value) array.put(item);
            return array.toString();
        }
        return String.valueOf(value);
    }

    /**
     * Text that fails to parse comes back as the raw String. For type "Integer" with text "x" the
     * slot holds "x", and getINTValues on that slot then returns 0. Types not listed, such as
     * "String", return the text itself.
     */
    private static Object decode(String type, String value)
    {
        try
        {
            switch (type)
            {
                case "Integer": return Integer.valueOf(value);
                case "Long": return Long.valueOf(value);
                case "Boolean": return Boolean.valueOf(value);
                case "String[]":
                {
                    JSONArray array = new JSONArray(value);
                    String[] items = new String[array.length()];
                    // optString gives "" for an entry that is missing.
                    for (int i = 0; i < items.length; i++) items[i] = array.optString(i);
                    return items;
                }
                case "int[]":
                {
                    JSONArray array = new JSONArray(value);
                    int[] items = new int[array.length()];
                    for (int i = 0; i < items.length; i++) items[i] = array.getInt(i);
                    return items;
                }
                default: return value;
            }
        }
        catch (Exception e)
        {
            return value;
        }
    }
}
