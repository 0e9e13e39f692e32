/*
 * Fills the device contacts provider with two contacts, builds ContactActivity2 under Robolectric
 * and drives it through its views: the list and its search, the add button, a contact's detail
 * fragment with its numbers, the LDAP tab, and each action a tap on a number leads to. Calls are
 * observed as MakeCall and Transfer commands recorded by NativeInterface; dialer starts are
 * observed as started-activity intents. setUp registers the provider, adds the contacts, starts
 * AppHost and then clears the personal-contacts, transfer and TC flags; tearDown resets the
 * transfer and TC flags before stopping the host.
 */
package com.alnevex.bizrtc.gui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alnevex.bizrtc.AppHost;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.DeviceContactsProvider;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.GUIController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Contacts screen on the phone book (ContactActivity2 with personal contacts off): list, search,
 * details and what a tap on a number does.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest
{
    private AppHost host;

    /**
     * Puts a contact and its numbers (number, Phone.TYPE_... pairs) into the phone book; its id.
     */
    public static long addContact(String name, String ringtone, Object... numbersAndTypes)
    {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        contact.put(Contacts.CUSTOM_RINGTONE, ringtone);
        // The new contact's id is used as the RAW_CONTACT_ID of its numbers, which ties each Phone
        // row to the contact.
        long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, contact));
        // The varargs are read two at a time as number and type. An odd count runs past the end of
        // the array, and wrong element types fail the casts.
        for (int i = 0; i < numbersAndTypes.length; i += 2)
        {
            ContentValues phone = new ContentValues();
            phone.put(Data.RAW_CONTACT_ID, id);
            phone.put(Phone.NUMBER, (String) numbersAndTypes[i]);
            phone.put(Phone.TYPE, (Integer) numbersAndTypes[i + 1]);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
        return id;
    }

    @Before
    public void setUp()
    {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // bob Jones is inserted first but expected second in the list, and its lowercase name lets
        // the search test show that matching ignores case.
        addContact("bob Jones", null, "0207 946 0000", Phone.TYPE_HOME);
        addContact("Alice Smith", null, "+1 555-123-4567", Phone.TYPE_MOBILE, "555 765 4321", Phone.TYPE_WORK);
        host = AppHost.start();
        // These flags are set after AppHost.start, so they hold these values when each test builds
        // its activity.
        GUIController.displayPersonalContacts = false;
        GUIController.isTransfer_ = false;
        BizRTC.isDeviceTC = false;
    }

    @After
    public void tearDown()
    {
        BizRTC.isDeviceTC = false;
        GUIController.isTransfer_ = false;
        host.stop();
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the contact at the position and returns the detail's number list. */
    private static ListView openContact(Activity activity, int position)
    {
        ListView list = activity.findViewById(R.id.ld_contact_list);
        // Clicks with the adapter's own id for that row, then idles so the detail fragment is in
        // place before numbersList is looked up.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        AppHost.idle();
        return activity.findViewById(R.id.numbersList);
    }

    private static void tapNumber(ListView numbers, int position)
    {
        // The position is also passed as the id.
        numbers.performItemClick(null, position, position);
        AppHost.idle();
    }

    @Test
    public void listSearchAndDetail()
    {
        ContactActivity2 activity = Robolectric.buildActivity(ContactActivity2.class).setup().get();
        ListView list = activity.findViewById(R.id.ld_contact_list);
        // With personal contacts off the sync button is gone and the list holds both phone-book
        // contacts.
        assertEquals(View.GONE, activity.findViewById(R.id.syncButton).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alice Smith", text(list.getAdapter().getView(0, null, list), R.id.text1));
        assertEquals("bob Jones", text(list.getAdapter().getView(1, null, list), R.id.text1));

        SearchView search = activity.findViewById(R.id.ld_searchView);
        // The query BOB finds bob Jones. A query with no match shows the empty view, and clearing
        // the query restores the full list for the taps below.
        search.setQuery("BOB", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob Jones", text(list.getAdapter().getView(0, null, list), R.id.text1));
        search.setQuery("zz", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ld_no_contact).getVisibility());
        search.setQuery("", false);

        activity.findViewById(R.id.contactaddbutton).performClick();
        // The add button starts an ACTION_INSERT intent.
        assertEquals(Intent.ACTION_INSERT, shadowOf(activity).getNextStartedActivity().getAction());

        ListView numbers = openContact(activity, 0);
        assertEquals("Alice Smith", ((TextView) activity.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(2, numbers.getAdapter().getCount());
        View first = numbers.getAdapter().getView(0, null, numbers);
        View second = numbers.getAdapter().getView(1, null, numbers);
        assertEquals("+1 555-123-4567", text(first, R.id.title));
        assertEquals("Mobile", text(first, R.id.PhoneType));
        assertEquals("555 765 4321", text(second, R.id.title));
        assertEquals("Work", text(second, R.id.PhoneType));
        // the detail's view made again (detached, attached) lists the numbers too
        ContactDetailFragment2 detail = (ContactDetailFragment2) activity.getFragmentManager().findFragmentByTag(ContactDetailFragment2.class.getName());
        // Detaching and attaching rebuilds the fragment's view, and the rebuilt list must still
        // show both numbers.
        activity.getFragmentManager().beginTransaction().detach(detail).commitNow();
        activity.getFragmentManager().beginTransaction().attach(detail).commitNow();
        assertEquals(2, ((ListView) activity.findViewById(R.id.numbersList)).getAdapter().getCount());

        // Popping the back stack removes the detail; the LDAP button then puts
        // LDAPContactListFragment in place.
        activity.getFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.ld_ldapContact).performClick();
        AppHost.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(LDAPContactListFragment.class.getName()));
    }

    @Test
    public void numberTapTakesEachBranch()
    {
        // picking a number for a device mobility caller returns it
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ContactActivity2.class).putExtra("DEVICEMOBILITY", true);
        // With the DEVICEMOBILITY extra, tapping a number finishes the picker with RESULT_OK and
        // the tapped number in the "number" extra.
        ContactActivity2 picker = Robolectric.buildActivity(ContactActivity2.class, pick).setup().get();
        tapNumber(openContact(picker, 0), 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("+1 555-123-4567", shadowOf(picker).getResultIntent().getStringExtra("number"));

        ContactActivity2 activity = Robolectric.buildActivity(ContactActivity2.class).setup().get();
        ListView numbers = openContact(activity, 0);
        // Commands recorded before these taps are set aside, so only the new calls are compared.
        List<String> before = calls();
        // With the transfer flag on, a tap sends Transfer with the tapped number and clears the
        // flag.
        GUIController.isTransfer_ = true;
        tapNumber(numbers, 1);
        assertFalse(GUIController.getIsTransfer());

        // On a TC device the tap sends MakeCall with the number.
        BizRTC.isDeviceTC = true;
        tapNumber(numbers, 0);
        BizRTC.isDeviceTC = false;

        tapNumber(numbers, 0);
        // Otherwise the tap opens a dialog whose item 0 is "Enterprise call"; choosing it sends
        // MakeCall.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enterprise call", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 0, 0);
        AppHost.idle();

        List<String> made = calls().subList(before.size(), calls().size());
        assertEquals(List.of("Transfer 555 765 4321", "MakeCall +1 555-123-4567", "MakeCall +1 555-123-4567"), made);

        tapNumber(numbers, 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cellular", dialog.getListView().getAdapter().getItem(1).toString());
        // Earlier started activities are cleared, so the next started intent is the one from the
        // Cellular choice.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("555 765 4321", dial.getData().getSchemeSpecificPart());
        // The Cellular choice sends ACTION_DIAL with the number and adds no MakeCall or Transfer
        // command.
        assertEquals(made.size(), calls().size() - before.size());
    }

    /** The engine stand-in's call and transfer commands so far. */
    private static List<String> calls()
    {
        // The trailing space in each prefix keeps out other commands that merely start with the
        // same word.
        List<String> calls = new ArrayList<String>();
        for (String command : NativeInterface.getObject().getCommands())
        {
            if (command.startsWith("MakeCall ") || command.startsWith("Transfer "))
            {
                calls.add(command);
            }
        }
        return calls;
    }
}
