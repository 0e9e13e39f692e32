/*
 * Opens one SQLite file, bizrtc.db at version 1, whose tables onCreate makes on the first open.
 * The storage classes in this package reach it only through get(), which returns the writable
 * database of a helper kept per Application.
 */
package com.alnevex.bizrtc.gui.DataStorage;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnevex.bizrtc.gui.BizRTCContextProvider;

/**
 * The application's database: accounts with their values by slot, proxy lists, E911 numbers,
 * custom ringtones, dial plans and the device settings. One helper serves the running application.
 */
class BizDatabase extends SQLiteOpenHelper
{
    private static BizDatabase database_ = null;
    /**
     * Remembered so that get() can tell whether the current Application is the one this helper was
     * built for.
     */
    private final Application application_;

    private BizDatabase(Application application)
    {
        super(application, "bizrtc.db", null, 1);
        application_ = application;
    }

    static synchronized SQLiteDatabase get()
    {
        Application application = BizRTCContextProvider.getApplication();
        // A new helper is made when none exists yet or when the Application has changed since the
        // last one was built.
        if (database_ == null || database_.application_ != application)
        {
            database_ = new BizDatabase(application);
        }
        // The first call on a new file runs onCreate before the database is returned.
        return database_.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER NOT NULL)");
        // The key (account_id, slot) allows one value per slot for each account.
        db.execSQL("CREATE TABLE account_value (account_id INTEGER NOT NULL, slot INTEGER NOT NULL, type TEXT NOT NULL, value TEXT, PRIMARY KEY (account_id, slot))");
        // The list tables carry no key, so their rows come back in rowid order, which is the order
        // they were inserted.
        db.execSQL("CREATE TABLE proxy (account_id INTEGER NOT NULL, proxy_index INTEGER, name TEXT, domain TEXT, transport INTEGER)");
        db.execSQL("CREATE TABLE emergency (account_id INTEGER NOT NULL, tag TEXT, number TEXT)");
        db.execSQL("CREATE TABLE ringtone (account_id INTEGER NOT NULL, name TEXT, rule TEXT, bluecode INTEGER)");
        db.execSQL("CREATE TABLE dialplan (account_id INTEGER NOT NULL, slot INTEGER, name TEXT, active INTEGER, rules TEXT)");
        // The name key lets DeviceInterface replace a setting's row in place.
        db.execSQL("CREATE TABLE device (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
