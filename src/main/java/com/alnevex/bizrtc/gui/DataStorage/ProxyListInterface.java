/*
 * Stores each account's proxies as rows of the proxy table, keyed by account_id, in the database
 * from BizDatabase.get(). saveProxies replaces an account's whole set inside one transaction.
 * getAllProxyLists reads the set back ordered by rowid, so a proxy's place in the returned list
 * follows the order in which its row was inserted.
 */
package com.alnevex.bizrtc.gui.DataStorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnevex.bizrtc.gui.Proxy;

import java.util.ArrayList;

/**
 * The proxy lists of the accounts, kept in the order they were saved.
 */
public class ProxyListInterface
{
    /**
     * The class keeps no state of its own, so this single shared instance serves every caller
     * through getObject.
     */
    private static final ProxyListInterface object_ = new ProxyListInterface();

    public static ProxyListInterface getObject()
    {
        return object_;
    }

    public ArrayList<Proxy> getAllProxyLists(long accountId)
    {
        ArrayList<Proxy> proxies = new ArrayList<Proxy>();
        // The loop below reads columns by position 0 to 3, so a change to this column order must
        // be matched there.
        Cursor cursor = BizDatabase.get().query("proxy", new String[] {"proxy_index", "name", "domain", "transport"},
                "account_id = ?", new String[] {String.valueOf(accountId)}, null, null, "rowid");
        try
        {
            while (cursor.moveToNext())
            {
                Proxy proxy = new Proxy();
                proxy.setAccountID(accountId);
                proxy.setProxyIndex(cursor.getInt(0));
                proxy.setProxyName(cursor.getString(1));
                proxy.setDomainName(cursor.getString(2));
                proxy.setTransport(cursor.getInt(3));
                proxies.add(proxy);
            }
        }
        finally
        {
            // Closed in finally, so the cursor is released even when a getter throws.
            cursor.close();
        }
        return proxies;
    }

    public void deleteProxies(long accountId)
    {
        BizDatabase.get().delete("proxy", "account_id = ?", new String[] {String.valueOf(accountId)});
    }

    void saveProxies(long accountId, ArrayList<Proxy> proxies)
    {
        SQLiteDatabase db = BizDatabase.get();
        db.beginTransaction();
        try
        {
            // Old rows go first, so a save replaces the set instead of adding to it; an empty list
            // leaves the account with no proxies.
            deleteProxies(accountId);
            for (Proxy proxy : proxies)
            {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("proxy_index", proxy.getProxyIndex());
                values.put("name", proxy.getProxyName());
                values.put("domain", proxy.getDomainName());
                values.put("transport", proxy.getTransport());
                db.insert("proxy", null, values);
            }
            // Without this mark, endTransaction rolls back, so an exception before this point
            // leaves the earlier rows in place.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
