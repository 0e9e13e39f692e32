/*
 * Stand-in for Android's contacts provider (ContactsContract, authority com.android.contacts), the
 * device's phone book, which Robolectric does not have. It keeps contacts and their data rows
 * (phone numbers, photos) in an in-memory SQLite database and answers the URIs and columns the
 * application reads: Contacts.CONTENT_URI, Contacts/<id>/display_photo, Phone.CONTENT_URI (with the
 * contact's name, photo id and ringtone joined, as Android's data view does), Data.CONTENT_URI and
 * PhoneLookup.CONTENT_FILTER_URI/<number> (numbers matched loosely, as Android matches them).
 * Data goes in through insert: contacts into Contacts.CONTENT_URI (display_name, custom_ringtone),
 * their rows into Data.CONTENT_URI (raw_contact_id = the contact's id, as each contact here is its
 * own raw contact; mimetype; data1/data2/data3 or data15 for a photo) or numbers into
 * Phone.CONTENT_URI. Like Android, a photo row becomes its contact's photo_id; full-size display
 * photos are not kept, so display_photo answers FileNotFoundException.
 * Registered with Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.alnevex.bizrtc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.io.FileNotFoundException;

public class DeviceContactsProvider extends ContentProvider
{
    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private static final int DATA = 3;
    private static final int PHONE_LOOKUP = 4;
    private static final UriMatcher uriMatcher_ = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        uriMatcher_.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        uriMatcher_.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        uriMatcher_.addURI(ContactsContract.AUTHORITY, "data", DATA);
        uriMatcher_.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }
    private static final String[] LOOKUP_COLUMNS = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER,
            PhoneLookup.TYPE, PhoneLookup.LABEL, PhoneLookup.PHOTO_ID, PhoneLookup.CUSTOM_RINGTONE };

    private SQLiteOpenHelper helper_;

    @Override
    public boolean onCreate()
    {
        helper_ = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " photo_id INTEGER, custom_ringtone TEXT)");
                // min_match: the number's last digits reversed, Android's key for a caller-id lookup
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL"
                        + " REFERENCES contacts(_id), mimetype TEXT NOT NULL, data1 TEXT, data2 INTEGER, data3 TEXT,"
                        + " data15 BLOB, min_match TEXT)");
                db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id,"
                        + " mimetype, data1, data2, data3, data15, min_match, display_name, photo_id, custom_ringtone"
                        + " FROM data JOIN contacts ON contacts._id = data.raw_contact_id");
                db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '"
                        + Phone.CONTENT_ITEM_TYPE + "'");
                db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number,"
                        + " data2 AS type, data3 AS label, photo_id, custom_ringtone, min_match FROM view_phones");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase db = helper_.getReadableDatabase();
        switch (uriMatcher_.match(uri))
        {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("view_phones", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return lookup(db, uri.getLastPathSegment(), projection == null ? LOOKUP_COLUMNS : projection,
                        selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * As Android does: the rows whose number has the same min-match key, kept when
     * PhoneNumberUtils.compare (loose: separators, a country or trunk prefix aside) finds them equal.
     */
    private Cursor lookup(SQLiteDatabase db, String number, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        MatrixCursor result = new MatrixCursor(projection);
        String[] args = { PhoneNumberUtils.toCallerIDMinMatch(number) };
        if (selectionArgs != null)
        {
            args = DatabaseUtils.appendSelectionArgs(args, selectionArgs);
        }
        Cursor candidates = db.query("view_phone_lookup", null, DatabaseUtils.concatenateWhere("min_match = ?", selection),
                args, null, null, sortOrder);
        try
        {
            while (candidates.moveToNext())
            {
                if (PhoneNumberUtils.compare(candidates.getString(candidates.getColumnIndexOrThrow(PhoneLookup.NUMBER)), number))
                {
                    MatrixCursor.RowBuilder row = result.newRow();
                    for (String column : projection)
                    {
                        row.add(candidates.getString(candidates.getColumnIndexOrThrow(column)));
                    }
                }
            }
        }
        finally
        {
            candidates.close();
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = helper_.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        switch (uriMatcher_.match(uri))
        {
            case CONTACTS:
                return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insertOrThrow("contacts", null, row));
            case PHONES:
                row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                // fall through: a phone number is a data row
            case DATA:
                if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE)))
                {
                    row.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(row.getAsString(Phone.NUMBER)));
                }
                long id = db.insertOrThrow("data", null, row);
                if (Photo.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE)))
                {
                    ContentValues contact = new ContentValues();
                    contact.put(Contacts.PHOTO_ID, id);
                    db.update("contacts", contact, "_id = ?", new String[] { row.getAsString(Data.RAW_CONTACT_ID) });
                }
                return ContentUris.withAppendedId(Data.CONTENT_URI, id);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // no full-size photos are kept (see the top), so Contacts/<id>/display_photo has no file either
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("The stand-in keeps no updates: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("The stand-in keeps no deletes: " + uri);
    }
}
