/*
 * Reads, clears and replaces the E911 numbers stored for one account id in the emergency table.
 * AccountInterface reaches saveEmergencyNumbers through updateE911Lists and reads the list when it
 * builds an account.
 */
package com.alnevex.bizrtc.gui.DataStorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnevex.bizrtc.gui.BizEmergencyNumber;

import java.util.ArrayList;

/**
 * The E911 numbers of the accounts.
 */
public class EmergencyListInterface
{
    private static final EmergencyListInterface object_ = new EmergencyListInterface();

    public static EmergencyListInterface getObject()
    {
        return object_;
    }

    public ArrayList<BizEmergencyNumber> getEmergencyNumbers(long accountId)
    {
        ArrayList<BizEmergencyNumber> numbers = new ArrayList<BizEmergencyNumber>();
        // Ordered by rowid, so numbers come back in the order they were saved.
        Cursor cursor = BizDatabase.get().query("emergency", new String[] {"tag", "number"},
                "account_id = ?", new String[] {String.valueOf(accountId)}, null, null, "rowid");
        try
        {
            while (cursor.moveToNext())
            {
                BizEmergencyNumber number = new BizEmergencyNumber();
                number.setTag(cursor.getString(0));
                number.seteNumber(cursor.getString(1));
                numbers.add(number);
            }
        }
        finally
        {
            cursor.close();
        }
        return numbers;
    }

    /**
     * Removes every number of the account, outside any transaction of its own.
     */
    public void deleteEmergencyNumbers(long accountId)
    {
        BizDatabase.get().delete("emergency", "account_id = ?", new String[] {String.valueOf(accountId)});
    }

    /**
     * Package-private: only classes in this package, such as AccountInterface.updateE911Lists, can
     * save.
     */
    void saveEmergencyNumbers(long accountId, ArrayList<BizEmergencyNumber> numbers)
    {
        SQLiteDatabase db = BizDatabase.get();
        db.beginTransaction();
        try
        {
            // Clearing first means the list replaces the stored one, and an empty list leaves no
            // numbers. An exception before the commit rolls back the delete and keeps the old
            // numbers.
            deleteEmergencyNumbers(accountId);
            for (BizEmergencyNumber number : numbers)
            {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("tag", number.getTag());
                values.put("number", number.geteNumber());
                db.insert("emergency", null, values);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
