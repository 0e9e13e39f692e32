/*
 * Runs the LDAP search and the login screen against LDAPDirectoryServer, which is loaded once per
 * class from stubs/company-directory.ldif. directoryAccount writes the server address, bind name
 * and password, base, scope, filter and attributes into the active account. The UI tests drive
 * ContactActivity2 and LDAPLogin and poll with await, while the search tests call
 * LDAPDirectory.search directly and change one slot at a time. tearDown stops the host when a test
 * started one and resets the personal-contacts and LDAP login flags.
 */
package com.alnevex.bizrtc.gui.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alnevex.bizrtc.AppHost;
import com.alnevex.bizrtc.LDAPDirectoryServer;
import com.alnevex.bizrtc.NativeInterface;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.DataStorage.AccountInterface;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.contacts.ContactActivity2;
import com.alnevex.bizrtc.gui.contacts.personalContactListFragment;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The LDAP directory tab and LDAPLogin against the directory stand-in loaded from
 * stubs/company-directory.ldif, the account pointed at it as the receivers store it.
 */
@RunWith(RobolectricTestRunner.class)
public class LDAPTabTest
{
    /**
     * Started before the first test and stopped after the last, and shared by all tests of the
     * class.
     */
    private static LDAPDirectoryServer directory;
    private AppHost host;

    @BeforeClass
    public static void startDirectory() throws Exception
    {
        // Port 0 is passed here, and directoryAccount reads the actual port back with getPort.
        directory = new LDAPDirectoryServer("stubs/company-directory.ldif", 0);
    }

    @AfterClass
    public static void stopDirectory()
    {
        directory.stop();
    }

    @After
    public void tearDown()
    {
        if (host != null) host.stop();
        GUIController.displayPersonalContacts = false;
        GUIController.isLDAPAuthDone_ = false;
    }

    private static Account directoryAccount()
    {
        Account a = AccountInterface.getObject().getActiveAccount();
        // Slot 136 holds host:port. Scope 2 in slot 141 reaches entries below the base, as the
        // search test's scope changes show. The filter in slot 144 puts the search text where %s
        // is, inside *%s*, so any part of cn can match.
        a.setStringValues(136, "127.0.0.1:" + directory.getPort());
        a.setStringValues(137, "cn=reader,dc=example,dc=com");
        a.setStringValues(138, "reader-secret");
        a.setStringValues(140, "dc=example,dc=com");
        a.setINTValues(141, 2);
        a.setStringValues(144, "(&(objectClass=inetOrgPerson)(cn=*%s*))");
        a.setStringValues(145, "%s");
        a.setStringValues(147, "telephoneNumber,mobile");
        AccountInterface.getObject().updateAccount(a);
        return a;
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper first so results posted back from
     * search threads are delivered; fails when time runs out.
     */
    private static void await(Callable<Boolean> condition) throws Exception
    {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            AppHost.idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }

    /**
     * Builds every row view from the adapter and reads the text of the given view id.
     */
    private static List<String> rows(ListView list, int textId)
    {
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /**
     * Sorting makes the comparison independent of the order in which results arrive.
     */
    private static List<String> names(ListView list)
    {
        List<String> names = rows(list, R.id.text1);
        Collections.sort(names);
        return names;
    }

    private static List<String> names(Account a, String text) throws LDAPException
    {
        ArrayList<String> names = new ArrayList<String>();
        for (LDAPContact c : LDAPDirectory.search(a, text)) names.add(c.getName());
        Collections.sort(names);
        return names;
    }

    @Test
    public void directoryTabListsNarrowsShowsDetailAndCalls() throws Exception
    {
        host = AppHost.start();
        directoryAccount();
        // With personal contacts on, ld_ldapContact switches from the personal list to the
        // directory tab and back, as the end of the test checks.
        GUIController.displayPersonalContacts = true;
        final ContactActivity2 contacts = Robolectric.buildActivity(ContactActivity2.class).setup().get();
        contacts.findViewById(R.id.ld_ldapContact).performClick();
        AppHost.idle();
        final ListView list = (ListView) contacts.findViewById(R.id.ld_contact_list);
        // An empty query lists all three entries.
        await(() -> names(list).equals(Arrays.asList("Alice Archer", "Bob Baker", "Carol Alvarez")));

        ((SearchView) contacts.findViewById(R.id.ld_searchView)).setQuery("AL", false);
        // "AL" finds Alice Archer and Carol Alvarez, so matching ignores case. Submitting "bak"
        // then narrows the list to Bob Baker alone.
        await(() -> names(list).equals(Arrays.asList("Alice Archer", "Carol Alvarez")));
        ((SearchView) contacts.findViewById(R.id.ld_searchView)).setQuery("bak", true);
        await(() -> names(list).equals(Arrays.asList("Bob Baker")));

        // Bob Baker is row 0. His detail lists both phone values and both mail values.
        shadowOf(list).performItemClick(0);
        AppHost.idle();
        assertEquals("Bob Baker", ((TextView) contacts.findViewById(R.id.ldap_contact_name)).getText().toString());
        ListView numbers = (ListView) contacts.findViewById(R.id.ldapNumbersList);
        assertEquals(Arrays.asList("1002", "1012"), rows(numbers, R.id.phoneNumber));
        assertEquals(Arrays.asList("bob@example.com", "b.baker@example.com"),
                rows((ListView) contacts.findViewById(R.id.ldapEmailID), R.id.emailID));

        // Row 1 is 1012, and the dialog's first item sends "MakeCall 1012".
        shadowOf(numbers).performItemClick(1);
        AppHost.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(NativeInterface.getObject().getCommands().contains("MakeCall 1012"));

        // Back pops the detail; pressing the tab button again returns to
        // personalContactListFragment.
        assertTrue(contacts.getFragmentManager().popBackStackImmediate()); // Back
        AppHost.idle();
        contacts.findViewById(R.id.ld_ldapContact).performClick();
        AppHost.idle();
        assertTrue(contacts.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof personalContactListFragment);
    }

    @Test
    public void loginRefusesWrongPasswordAndSavesRightOne() throws Exception
    {
        host = AppHost.start();
        directoryAccount();
        final LDAPLogin login = Robolectric.buildActivity(LDAPLogin.class).setup().get();
        final TextView error = (TextView) login.findViewById(R.id.loginError);
        ((EditText) login.findViewById(R.id.loginUser)).setText("bob");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("alice-pw");
        // A wrong password shows the error text, stores nothing in slot 3, leaves isLDAPAuthDone_
        // false and keeps the screen open.
        login.findViewById(R.id.loginButton).performClick();
        await(() -> error.getText().length() > 0);
        assertEquals("The user name or the password is not correct", error.getText().toString());
        assertEquals("", AccountInterface.getObject().getActiveAccount().getStringValues(3));
        assertFalse(GUIController.isLDAPAuthDone_ || login.isFinishing());

        ((EditText) login.findViewById(R.id.loginPassword)).setText("bob-pw");
        // The right password stores user and password in slots 3 and 4, sets isLDAPAuthDone_,
        // passes the account to NativeInterface and finishes the screen.
        login.findViewById(R.id.loginButton).performClick();
        await(() -> login.isFinishing());
        Account saved = AccountInterface.getObject().getActiveAccount();
        assertEquals("bob", saved.getStringValues(3));
        assertEquals("bob-pw", saved.getStringValues(4));
        assertTrue(GUIController.isLDAPAuthDone_);
        assertEquals("bob", NativeInterface.getObject().getAccount().getStringValues(3));
    }

    @Test
    public void searchReplacesFilterTextEscapedAndKeepsScope() throws Exception
    {
        Account a = directoryAccount();
        // An empty text matches all three entries, while "*" and "b)(cn=*" match nothing, so the
        // text is escaped and not read as filter syntax.
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker", "Carol Alvarez"), names(a, ""));
        assertEquals(Collections.emptyList(), names(a, "*"));
        assertEquals(Collections.emptyList(), names(a, "b)(cn=*"));

        // With base ou=People, scope 1 finds Alice and Bob one level down. Scope 0 searches only
        // the base entry, which the filter does not match, so the result is empty.
        a.setStringValues(140, "ou=People,dc=example,dc=com");
        a.setINTValues(141, 1);
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker"), names(a, ""));
        a.setINTValues(141, 0);
        assertEquals(Collections.emptyList(), names(a, ""));

        // no filter: the first name attribute holds the text; the name joins the '+' attributes
        a.setINTValues(141, 2);
        // With slot 144 empty and slot 146 set to givenName+sn, the names are built from those two
        // attributes, and the result holds only Alice Archer and Bob Baker.
        a.setStringValues(144, "");
        a.setStringValues(146, "givenName+sn");
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker"), names(a, ""));
    }

    @Test
    public void searchReadsTheConfiguredAttributesAndReportsFailures() throws Exception
    {
        Account a = directoryAccount();
        LDAPContact alice = LDAPDirectory.search(a, "alice").get(0);
        // Numbers come as attribute:value pairs joined by commas, in the attribute order of slot
        // 147.
        assertEquals("telephoneNumber:1001,mobile:5550101", alice.getPhoneNumber());
        assertEquals("alice@example.com", alice.getEmailID());

        // With slot 142 limited to cn and mail, no phone attribute comes back, so the number
        // string is empty while mail is still read.
        a.setStringValues(142, "cn, mail");
        alice = LDAPDirectory.search(a, "alice").get(0);
        assertEquals("", alice.getPhoneNumber());
        assertEquals("alice@example.com", alice.getEmailID());

        // A wrong bind password makes search throw with INVALID_CREDENTIALS, and an empty server
        // address makes it throw with PARAM_ERROR; neither case returns an empty list.
        a.setStringValues(138, "wrong");
        try
        {
            LDAPDirectory.search(a, "");
            fail("bound with a wrong password");
        }
        catch (LDAPException e)
        {
            assertEquals(ResultCode.INVALID_CREDENTIALS, e.getResultCode());
        }
        a.setStringValues(136, "");
        try
        {
            LDAPDirectory.search(a, "");
            fail("searched without a server");
        }
        catch (LDAPException e)
        {
            assertEquals(ResultCode.PARAM_ERROR, e.getResultCode());
        }
    }
}
