/*
 * Checks ContactsUtils' lookups by id, name and number, as well as ringtones, phone lists, photos
 * and phone-type labels. It runs them against a phone book that setUp fills before each test, and
 * also covers the engine's caller-name request. setUp registers DeviceContactsProvider, adds Bob
 * and Alice, and keeps Alice's id for the asserts. tearDown resets GUIController's static contact
 * state, so one test's personal contacts and flag do not reach the next.
 */
package com.alnevex.bizrtc.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.alnevex.bizrtc.AppHost;
import com.alnevex.bizrtc.DeviceContactsProvider;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.contacts.ContactScreenTest;
import com.alnevex.bizrtc.gui.contacts.ContactsPeople;
import com.alnevex.bizrtc.gui.contacts.PhoneData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * ContactsUtils' lookups on the phone book put in through the contacts provider stand-in, and on
 * the personal contacts where those are shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsLookupTest
{
    private static final String RINGTONE = "content://media/internal/audio/media/7";
    /**
     * Alice's id as addContact returns it; the lookups below are expected to give back exactly
     * this string.
     */
    private Context context;
    private String alice;

    @Before
    public void setUp()
    {
        // ContactsContract URIs now reach DeviceContactsProvider, whose database is in memory, so
        // this phone book holds only what setUp and the tests insert.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        // With the flag off the lookups read the phone book; personalContactLookups turns it on.
        GUIController.displayPersonalContacts = false;
        GUIController.clearContacts();
        // Bob's ringtone ends in an extra 8, so the ringtone asserts can tell his contact from
        // Alice's.
        ContactScreenTest.addContact("Bob", RINGTONE + "8", "555-765-4321", Phone.TYPE_HOME);
        // Alice has two numbers, mobile first and work fax second; getContactPhoneNumbers is
        // expected to keep that order.
        alice = String.valueOf(ContactScreenTest.addContact("Alice", RINGTONE, "+15551234567", Phone.TYPE_MOBILE,
                "020 7946 0000", Phone.TYPE_FAX_WORK));
    }

    @After
    public void tearDown()
    {
        GUIController.displayPersonalContacts = false;
        GUIController.clearContacts();
    }

    @Test
    public void phoneBookLookups()
    {
        assertEquals("Alice", ContactsUtils.getContactNameById(context, alice));
        // An unknown id gives an empty string, not null.
        assertEquals("", ContactsUtils.getContactNameById(context, "99"));
        assertEquals(alice, ContactsUtils.getContactIdFromName(context, "Alice"));
        assertEquals("", ContactsUtils.getContactIdFromName(context, "Carol"));
        // the phone book matches numbers loosely: separators and a country prefix aside
        assertEquals(alice, ContactsUtils.getContactIdFromNumber(context, "5551234567"));
        // Only the last digit differs, so the min-match key differs too ("7654321" against
        // "8654321") and no row is even compared.
        assertEquals("", ContactsUtils.getContactIdFromNumber(context, "5551234568"));
        // Expected to match the stored "020 7946 0000": the loose compare sets the +44 country
        // code against the leading trunk 0.
        assertTrue(ContactsUtils.isContactExists("+44 20 7946 0000"));
        assertFalse(ContactsUtils.isContactExists("7946 0001"));
        assertEquals("Alice", ContactsUtils.getContactName("(555) 123-4567", true));
        // An empty number finds no one rather than matching everything.
        assertEquals("", ContactsUtils.getContactName("", true));

        // the ringtone: of the contact whose number ends with the number's digits, or else is the
        // number as the platform formats it
        assertEquals(RINGTONE, ContactsUtils.getContactRingtone("555-123 4567"));
        assertEquals(RINGTONE + "8", ContactsUtils.getContactRingtone("(555) 765 4321"));
        // Expected empty although this is Alice's fax number as stored.
        assertEquals("", ContactsUtils.getContactRingtone("020 7946 0000"));
        // A null number gives an empty string instead of throwing.
        assertEquals("", ContactsUtils.getContactRingtone(null));

        ArrayList<PhoneData> numbers = ContactsUtils.getContactPhoneNumbers(alice);
        assertEquals(2, numbers.size());
        assertEquals("020 7946 0000", numbers.get(1).getPhoneNumber());
        // The label is the phone type turned into text, as getPhoneType does.
        assertEquals("Work Fax", numbers.get(1).getPhoneType());
        // An unknown contact gives an empty list, not null.
        assertEquals(0, ContactsUtils.getContactPhoneNumbers("99").size());
    }

    @Test
    public void engineAsksCallerName()
    {
        // utilityRequest answers null while no UtilityManager is registered with NativeInterface,
        // so the host is started first and stopped in finally even when an assert fails.
        AppHost host = AppHost.start();
        try
        {
            assertEquals("Alice", NativeInterface.getObject().utilityRequest(3000, "+15551234567"));
            assertEquals("", NativeInterface.getObject().utilityRequest(3000, "5550000000"));
            // Another event code: the manager answers null here.
            assertNull(NativeInterface.getObject().utilityRequest(3001, "+15551234567"));
        }
        finally
        {
            host.stop();
        }
    }

    @Test
    public void photoIsTheThumbnail()
    {
        // Width and height differ, so each assert shows which side it read.
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded photo keeps its 4 by 3 size.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put(Data.RAW_CONTACT_ID, alice);
        photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        photo.put(Photo.PHOTO, png.toByteArray());
        // DeviceContactsProvider makes this photo row Alice's photo_id.
        context.getContentResolver().insert(Data.CONTENT_URI, photo);

        // DeviceContactsProvider keeps no full-size photos; its openFile throws
        // FileNotFoundException, and getDisplayPhoto is expected to give null.
        assertNull(ContactsUtils.getDisplayPhoto(alice));
        assertEquals(3, ContactsUtils.getThumbNailPhotoFromContactID(context, alice).getHeight());
        assertEquals(4, ContactsUtils.getPhotoFromNumber(context, "555 123 4567", true).getWidth());
        // With false no photo is returned even though the number has one.
        assertNull(ContactsUtils.getPhotoFromNumber(context, "555 123 4567", false));
        assertNull(ContactsUtils.getThumbNailPhotoFromContactID(context, "99"));
    }

    @Test
    public void labelsAndNormalizedNumbers()
    {
        assertEquals("Mobile", ContactsUtils.getPhoneType(String.valueOf(Phone.TYPE_MOBILE)));
        // Types without a label of their own are expected to read "Other".
        assertEquals("Other", ContactsUtils.getPhoneType(String.valueOf(Phone.TYPE_ASSISTANT)));
        assertEquals("", ContactsUtils.getPhoneType("99"));
        // A non-numeric type gives an empty string, like an unknown number.
        assertEquals("", ContactsUtils.getPhoneType("mobile"));
        assertEquals("", ContactsUtils.getPhoneType(null));
        // Spaces, parentheses and hyphens are dropped while the plus, digits and dots stay: "+1.
        // (555) 123-4567" becomes "+1.5551234567".
        assertEquals("+1.5551234567", ContactsUtils.getNormalizedNumber("+1. (555) 123-4567"));
    }

    @Test
    public void personalContactLookups()
    {
        // From here on, Alice's phone book entries no longer answer any lookup.
        GUIController.displayPersonalContacts = true;
        ContactsPeople carol = new ContactsPeople("p7", "Carol", null);
        carol.setPhoneNumberData("+1 555 222 3333", "Work");
        GUIController.addContacts(carol);

        assertEquals("Carol", ContactsUtils.getContactNameById(context, "p7"));
        assertEquals("", ContactsUtils.getContactNameById(context, alice));
        // The name match ignores case: "carol" finds "Carol".
        assertEquals("p7", ContactsUtils.getContactIdFromName(context, "carol"));
        // The bare ten digits match the stored "+1 555 222 3333".
        assertEquals("p7", ContactsUtils.getContactIdFromNumber(context, "5552223333"));
        assertEquals("", ContactsUtils.getContactIdFromNumber(context, "5551234567"));
        assertTrue(ContactsUtils.isContactExists("(555) 222-3333"));
        assertFalse(ContactsUtils.isContactExists("5551234567"));
        assertEquals("Carol", ContactsUtils.getContactName("+15552223333", true));
        assertEquals("", ContactsUtils.getContactName("5551234567", true));
        assertEquals("", ContactsUtils.getContactRingtone("5551234567"));
        assertEquals(0, ContactsUtils.getContactPhoneNumbers(alice).size());
        assertNull(ContactsUtils.getDisplayPhoto(alice));
    }
}
