/*
 * Covers the personal contacts screens against a StandInServer that serves a JSON file per site
 * and user from a temporary folder. openContacts sets the account, starts the host, waits for the
 * one fetch made at start and opens ContactActivity2. Each test then reads list rows and detail
 * fields by view id. Network replies land off the test thread, so checks that depend on a fetch
 * poll with StandIn.waitUntil, using the server's request log count as the sign that a new request
 * arrived. setUp clears the static contact store, so counts begin at the freshly fetched contacts.
 */
package com.alnevex.bizrtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.contacts.ContactActivity2;
import com.alnevex.bizrtc.gui.contacts.PersonalContactWebView;
import com.alnevex.bizrtc.gui.contacts.PersonalContactsDetailFragment;
import com.alnevex.bizrtc.gui.contacts.personalContactListFragment;
import com.alnevex.bizrtc.gui.contacts.uMobilityPersonalContactsFetch;
import com.alnevex.bizrtc.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Personal contacts from the contact server stand-in (account slot 164): the list, search,
 * details, the server's error, and the web pages that add, change and delete contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalContactsTest
{
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;
    private AppHost host;
    /**
     * Kept so tests can pause, resume or destroy the Contacts activity after opening it.
     */
    private ActivityController<ContactActivity2> contacts;

    @Before
    public void setUp() throws Exception
    {
        StandIn.write(data.getRoot(), "contacts/site1/alice@example.com.json",
                "[{\"uid\":\"c1\",\"cn\":\"Bob Stone\",\"mobile\":\"5551001\",\"mail\":\"bob@example.com\",\"homePostalAddress\":\"1 Main St\"},"
                + "{\"uid\":\"c2\",\"cn\":\"Carol Reed\",\"mobile\":\"5552002\",\"mail\":\"carol@example.com\"}]");
        server = new StandInServer(data.getRoot(), 0);
        server.start();
        // The store is static, so contacts from earlier tests would otherwise add to the counts
        // below.
        GUIController.clearContacts();
    }

    @After
    public void tearDown()
    {
        host.stop();
        server.stop();
    }

    /** Starts with the user at the stand-in, waits for the fetch of the start, opens Contacts. */
    private personalContactListFragment openContacts(String user) throws Exception
    {
        // setAccount takes slot and value pairs: the user, domain example.com, site site1, and the
        // server's host:port in slot 164.
        StandIn.setAccount(3, user, 7, "example.com", 90, "site1", 164, "127.0.0.1:" + server.getPort());
        host = AppHost.start();
        // One request is expected. Alice's file yields two contacts; any other user has no file
        // and yields none.
        StandIn.waitUntil("the fetch of the start", () -> server.getLog().size() == 1 && GUIController.getContactSize() == (user.equals("alice") ? 2 : 0));
        contacts = Robolectric.buildActivity(ContactActivity2.class).setup();
        // The list fragment is added under its class name as tag.
        return (personalContactListFragment) contacts.get().getFragmentManager().findFragmentByTag(personalContactListFragment.class.getName());
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The row is built straight from the adapter with no recycled view, so no layout of the
     * ListView is needed.
     */
    private static String row(ListView list, int position, int id)
    {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void listSearchAndDetails() throws Exception
    {
        View page = openContacts("alice").getView();
        ListView list = (ListView) page.findViewById(R.id.ld_contact_list);
        // The two contacts appear in file order: Bob Stone, then Carol Reed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob Stone", row(list, 0, R.id.text1));
        assertEquals("Carol Reed", row(list, 1, R.id.text1));

        ((SearchView) page.findViewById(R.id.ld_searchView)).setQuery("stone", false);
        // The unsubmitted query "stone" matches "Bob Stone", so the filter ignores case and leaves
        // one row.
        StandIn.waitUntil("the search", () -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Stone", row(list, 0, R.id.text1));
        // a submitted search syncs, and the list it disabled is enabled again
        ((SearchView) page.findViewById(R.id.ld_searchView)).setQuery("stone", true);
        // Submitting the query makes a second request. The test waits until the list, disabled
        // during that sync, is enabled again and still holds one row.
        StandIn.waitUntil("the submitted search", () -> server.getLog().size() == 2 && list.isEnabled() && list.getAdapter().getCount() == 1);

        // A null view is enough here, since the click is handled by position.
        list.performItemClick(null, 0, 0);
        AppHost.idle();
        View detail = contacts.get().getFragmentManager().findFragmentByTag(PersonalContactsDetailFragment.class.getName()).getView();
        assertEquals("Bob Stone", text(detail, R.id.ldap_contact_name));
        // The number and e-mail lists in the detail are read through their own adapters, at
        // position 0.
        assertEquals("5551001", row((ListView) detail.findViewById(R.id.ldapNumbersList), 0, R.id.phoneNumber));
        assertEquals("bob@example.com", row((ListView) detail.findViewById(R.id.ldapEmailID), 0, R.id.emailID));
        assertEquals("1 Main St", text(detail, R.id.address));
    }

    @Test
    public void contactWithoutMobileIsFetchedWithTheOthers() throws Exception
    {
        View page = openContacts("alice").getView();
        StandIn.write(data.getRoot(), "contacts/site1/alice@example.com.json", "[{\"uid\":\"c1\",\"cn\":\"Bob Stone\",\"mobile\":\"5551001\"},"
                + "{\"uid\":\"c3\",\"cn\":\"Dana Fox\"},{\"uid\":\"c2\",\"cn\":\"Carol Reed\",\"mobile\":\"5552002\"}]");
        // The file now holds Dana Fox, with no mobile, between the other two, and the sync button
        // fetches it again.
        page.findViewById(R.id.syncButton).performClick();
        ListView list = (ListView) page.findViewById(R.id.ld_contact_list);
        // A count of three shows that the contact without a mobile is kept, not dropped.
        StandIn.waitUntil("the sync", () -> server.getLog().size() == 2 && list.getAdapter().getCount() == 3);
        // Position 2 is Carol Reed in file order, so the detail must follow the list position past
        // the entry that has no mobile.
        list.performItemClick(null, 2, 2);
        AppHost.idle();
        View detail = contacts.get().getFragmentManager().findFragmentByTag(PersonalContactsDetailFragment.class.getName()).getView();
        assertEquals("Carol Reed", text(detail, R.id.ldap_contact_name));
        assertEquals("5552002", row((ListView) detail.findViewById(R.id.ldapNumbersList), 0, R.id.phoneNumber));
    }

    /**
     * The sw600dp qualifier selects the layout where the detail sits in fragment_place_new beside
     * the list.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPanesShowTheTappedContactBesideTheList() throws Exception
    {
        ((ListView) openContacts("alice").getView().findViewById(R.id.ld_contact_list)).performItemClick(null, 1, 1);
        AppHost.idle();
        // The pane is read from the activity itself rather than from a fragment found by tag.
        View detail = contacts.get().findViewById(R.id.fragment_place_new);
        assertEquals("Carol Reed", text(detail, R.id.ldap_contact_name));
        assertEquals("5552002", row((ListView) detail.findViewById(R.id.ldapNumbersList), 0, R.id.phoneNumber));

        // cleared to no contact, the next one shows with its buttons
        PersonalContactsDetailFragment.getInstance().updateData(-1);
        ((ListView) contacts.get().findViewById(R.id.ld_contact_list)).performItemClick(null, 0, 0);
        // After updateData(-1) clears the pane, tapping a contact brings the edit button back to
        // visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonEditContact).getVisibility());

        // the directory tab and back: the pane shows the tapped personal contact again
        contacts.get().findViewById(R.id.ld_ldapContact).performClick();
        // Two clicks on the directory tab go there and back, each followed by an idle to commit
        // the switch.
        AppHost.idle();
        contacts.get().findViewById(R.id.ld_ldapContact).performClick();
        AppHost.idle();
        ((ListView) contacts.get().findViewById(R.id.ld_contact_list)).performItemClick(null, 1, 1);
        AppHost.idle();
        // The pane is looked up again because the tab switch may have replaced its views.
        assertEquals("Carol Reed", text(contacts.get().findViewById(R.id.fragment_place_new), R.id.ldap_contact_name));
    }

    @Test
    public void unknownUserSeesTheServersError() throws Exception
    {
        View page = openContacts("nobody").getView();
        page.findViewById(R.id.syncButton).performClick();

        TextView noContact = (TextView) page.findViewById(R.id.ld_no_contact);
        // The failed sync shows the no-contact message and hides the list, as the next two lines
        // check.
        StandIn.waitUntil("the error", () -> server.getLog().size() == 2 && noContact.getText().toString().equals("No contacts were found"));
        assertEquals(View.VISIBLE, noContact.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ld_contact_list).getVisibility());
        // The second logged request shows the fetch as a POST with site and full user id in the
        // query.
        assertEquals("POST /uldap/searchcontact/getcontacts.php?site=site1&userid=nobody@example.com -> 404", server.getLog().get(1));

        // Contacts is closed, then a sync fails (server unreachable): its result must not reach the gone list
        contacts.pause().stop().destroy();
        StandIn.setAccount(164, "127.0.0.1:1");
        // The fetch starts with no Contacts screen open, and the test passes if idling to deliver
        // its failure throws nothing.
        new uMobilityPersonalContactsFetch().startContactFetchProcessSyn();
        AppHost.idle();
    }

    /** Opens the page that the last started activity asks for and gives the URL its web view loads. */
    private String loadedPage(Activity from)
    {
        // This reads the intent the click just started; getNextStartedActivity also consumes it,
        // so each call sees only the latest start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        PersonalContactWebView web = Robolectric.buildActivity(PersonalContactWebView.class, intent).setup().get();
        // The web view's last loaded URL is what PersonalContactWebView built from the intent.
        return shadowOf((WebView) web.findViewById(R.id.webBrowser)).getLastLoadedUrl();
    }

    @Test
    public void webActionsLoadTheirPages() throws Exception
    {
        View page = openContacts("alice").getView();
        // The local name server hides the field, so the field is reached as this.server below.
        String server = "https://127.0.0.1:" + this.server.getPort() + "/uldap/searchcontact/";
        String user = "?site=site1&userid=alice@example.com";
        List<String> pages = new ArrayList<String>();

        // The add and delete-list buttons need no selected contact; the edit and delete buttons in
        // the detail add uid=c1 for Bob Stone.
        page.findViewById(R.id.contactaddbutton).performClick();
        pages.add(loadedPage(contacts.get()));
        page.findViewById(R.id.contactdeletelistbutton).performClick();
        pages.add(loadedPage(contacts.get()));
        ((ListView) page.findViewById(R.id.ld_contact_list)).performItemClick(null, 0, 0);
        AppHost.idle();
        View detail = contacts.get().getFragmentManager().findFragmentByTag(PersonalContactsDetailFragment.class.getName()).getView();
        detail.findViewById(R.id.buttonEditContact).performClick();
        pages.add(loadedPage(contacts.get()));
        detail.findViewById(R.id.clearbuttonLog).performClick();
        pages.add(loadedPage(contacts.get()));

        // Every page uses https on the server's port under /uldap/searchcontact/ with the same
        // site and userid query.
        assertEquals(Arrays.asList(server + "addcontacts.php" + user, server + "deletecontactlists.php" + user,
                server + "editcontacts.php" + user + "&uid=c1", server + "deletecontacts.php" + user + "&uid=c1"), pages);

        // back from a page, the contacts are fetched again
        contacts.pause().resume();
        // Pausing and resuming ContactActivity2 triggers a second fetch, so the log grows from one
        // line to two.
        StandIn.waitUntil("the fetch on return", () -> this.server.getLog().size() == 2);
    }
}
