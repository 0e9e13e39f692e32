/*
 * Hosts the contacts screen. It puts a list fragment into the fragment_place frame and, where the
 * layout also has fragment_place_new, a detail fragment beside it, choosing phone-book or personal
 * fragments by GUIController.displayPersonalContacts. The list fragments call back through the
 * three listener interfaces. When BizRTC.deviceType_ is non-zero, the detail already on screen is
 * refilled through its static getInstance. When it is 0, the list pane is replaced by a new detail
 * fragment pushed on the back stack. The tab callbacks swap both panes between the LDAP fragments
 * and the original ones.
 */
package com.alnevex.bizrtc.gui.contacts;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.ViewGroup;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.BizRTC;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.GUIController;
import com.alnevex.bizrtc.gui.MainActivity;

/**
 * The tab callbacks and the deviceType_ 0 selection paths all use the id of the fragment_place
 * frame, so they need onCreate to have found it.
 */
public class ContactActivity2 extends Activity implements
        ContactListFragment2.OnContactsInteractionListener,
        personalContactListFragment.OnContactsInteractionListener,LDAPContactListFragment.OnLDAPContactsInteractionListener {

    /**
     * Request codes for startActivityForResult; addContact passes ADD_CONTACT.
     */
    public static final int EDIT_CONTACT = 100;
    public static final int ADD_CONTACT = 101;
    /**
     * List pane frame, looked up in onCreate; when the layout lacks it, onCreate adds no list
     * fragment.
     */
    private ViewGroup contactListFragmentFrameLayout_;
    ContactListFragment2 contactlistFragment_;
    ContactDetailFragment2 contactDetail_Fragment_;
    PersonalContactsDetailFragment pcontactDetail_Fragment_;
    personalContactListFragment pcontactlistFragment_;
    LDAPContactListFragment ldapContactListFragment_;
    /**
     * Detail pane frame; null in layouts without it, and then the detail-pane steps in onCreate
     * and in the tab callbacks are skipped.
     */
    private ViewGroup contactDetailFragmentFrameLayout_;
    private ViewGroup ldapContactListFrag;
    LDAPContactDetailFragment ldapContactDetailFragment_;
    /**
     * Taken from the DEVICEMOBILITY extra. When true, it is passed on to the list and detail
     * fragments, and this instance is kept out of the static handle.
     */
    boolean isDeviceMobility=false;
    /**
     * Static handle returned by getInstance. It is set in onCreate only when the activity was not
     * started for device mobility, and that instance clears it in onDestroy.
     */
    private static ContactActivity2 contactActivity;
    /**
     * Read once in onCreate from the has_two_panes boolean resource and not updated later.
     */
    public boolean isTwoPaneLayout;
    /**
     * One-shot flag: setWeb(true) arms it, and the next onResume clears it and starts a personal
     * contacts fetch, so repeated setWeb(true) calls before a resume still cause one fetch.
     */
    private boolean isWebOpen=false;
    public  void setWeb(boolean isWebOpen){
        this.isWebOpen=isWebOpen;
    }
    public boolean iswebOn(){
        return isWebOpen;
    }
    private boolean isPersonalDetailOpen = false;
    public void setPersonalDetailOpen(boolean param_isPersonalDetailOpen) {
        isPersonalDetailOpen = param_isPersonalDetailOpen;
    }

    public boolean isPersonalDetailOpen() {
        return isPersonalDetailOpen;
    }
    public static ContactActivity2 getInstance(){
        return contactActivity;
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug(">>");
        }

        // The extra has to be read before the list fragment below is built, because
        // setIsDeviceMobility copies the flag into it; with no extras the default false stays.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	isDeviceMobility = bundle.getBoolean("DEVICEMOBILITY", false);
        }
        if (!isDeviceMobility) {
            contactActivity = this;
        }
        isTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);
        contactListFragmentFrameLayout_ = (ViewGroup) findViewById(R.id.fragment_place);
        if (contactListFragmentFrameLayout_ != null) {
            if (RTCLogger.getLogger().isLogEnableFor(20000))
                RTCLogger.getLogger().info("contact list view fragment replace");
            // Only the phone-book list gets the device-mobility flag; the personal list is created
            // without it.
            if(!GUIController.displayPersonalContacts) {
                contactlistFragment_ = new ContactListFragment2();
                contactlistFragment_.setIsDeviceMobility(isDeviceMobility);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.replace(contactListFragmentFrameLayout_.getId(), contactlistFragment_,
                        ContactListFragment2.class.getName());
                trans.commit();
            }
            else{
                pcontactlistFragment_ = new personalContactListFragment();

                FragmentManager manager = getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.replace(contactListFragmentFrameLayout_.getId(), pcontactlistFragment_,
                        personalContactListFragment.class.getName());
                trans.commit();

            }


        }

        // The detail pane follows the same displayPersonalContacts choice as the list. A
        // ContactDetailFragment2 built with no URI shows its empty view until a selection arrives.
        contactDetailFragmentFrameLayout_ = (ViewGroup) findViewById(R.id.fragment_place_new);

        if (contactDetailFragmentFrameLayout_ != null) {
            if (RTCLogger.getLogger().isLogEnableFor(20000))
                RTCLogger.getLogger().info("contact detail view fragment replace");
            FragmentManager manager = getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            if(!GUIController.displayPersonalContacts) {
                contactDetail_Fragment_ = new ContactDetailFragment2();
                trans.replace(contactDetailFragmentFrameLayout_.getId(), contactDetail_Fragment_,
                        ContactDetailFragment2.class.getName());
            }
            else{
                pcontactDetail_Fragment_=new PersonalContactsDetailFragment();
                trans.replace(contactDetailFragmentFrameLayout_.getId(), pcontactDetail_Fragment_,
                        PersonalContactsDetailFragment.class.getName());
            }
            trans.commit();
          }
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("<<");
        }
    }

    /**
     * With a non-zero deviceType_, the running ContactDetailFragment2 is refilled in place, and
     * the selection is dropped if none is attached. With deviceType_ 0, a new detail holding the
     * URI and id replaces the list pane and is pushed on the back stack, so Back returns to the
     * list.
     */
    @Override
    public void onContactSelected2(Uri contactUri, String id, boolean isDeviceMobility) {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug(">> " + id);
        }
        if (BizRTC.deviceType_ != 0) {
            if (ContactDetailFragment2.getInstance() != null) {
                ContactDetailFragment2.getInstance().setContact(contactUri,id);
            }
        } else {
            contactDetail_Fragment_ = new ContactDetailFragment2(contactUri,id);
            contactDetail_Fragment_.setIsDeviceMobility(isDeviceMobility);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(contactListFragmentFrameLayout_.getId(), contactDetail_Fragment_,
                    ContactDetailFragment2.class.getName());
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    /**
     * Same split as onContactSelected2, for personal contacts keyed by an int id: updateData on
     * the attached detail, or a new PersonalContactsDetailFragment(id) over the list.
     */
    @Override
    public void onContactSelected(int id, boolean isDeviceMobility) {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug(">> " + id);
        }
        if (BizRTC.deviceType_ != 0) {
            if (PersonalContactsDetailFragment.getInstance() != null) {
                PersonalContactsDetailFragment.getInstance().updateData(id);
            }
        } else {
            pcontactDetail_Fragment_ = new PersonalContactsDetailFragment(id);
            pcontactDetail_Fragment_.setIsDeviceMobility(isDeviceMobility);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(contactListFragmentFrameLayout_.getId(), pcontactDetail_Fragment_,
                    PersonalContactsDetailFragment.class.getName());
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            trans.addToBackStack(null);
            trans.commit();
        }
    }
    /**
     * The LDAP list replaces the list pane without a back stack entry. When deviceType_ is
     * non-zero and a detail pane exists, a second, separate transaction also puts an
     * LDAPContactDetailFragment built with -1 into it.
     */
    @Override
    public void onLDAPTabSelected(){
        ldapContactListFragment_=new LDAPContactListFragment();
        FragmentManager fragmentManager =getFragmentManager();
        FragmentTransaction trans =fragmentManager.beginTransaction();
        trans.replace(contactListFragmentFrameLayout_.getId(),ldapContactListFragment_,LDAPContactListFragment.class.getName());
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.commit();


        if (BizRTC.deviceType_ != 0 &&contactDetailFragmentFrameLayout_ != null) {
            if (RTCLogger.getLogger().isLogEnableFor(20000))
                RTCLogger.getLogger().info("contact detail view fragment replace");
             ldapContactDetailFragment_= new LDAPContactDetailFragment(-1);
             FragmentManager manager =getFragmentManager();
             FragmentTransaction trans1 =manager.beginTransaction();
             trans1.replace(contactDetailFragmentFrameLayout_.getId(), ldapContactDetailFragment_,
                    LDAPContactDetailFragment.class.getName());
            trans1.commit();
         }


    }
    /**
     * Same steps as onLDAPTabSelected, for the second listener interface.
     */
    @Override
    public void onLDAPTabSelected2(){
        ldapContactListFragment_=new LDAPContactListFragment();
        FragmentManager fragmentManager =getFragmentManager();
        FragmentTransaction trans =fragmentManager.beginTransaction();
        trans.replace(contactListFragmentFrameLayout_.getId(),ldapContactListFragment_,LDAPContactListFragment.class.getName());
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.commit();


        if (BizRTC.deviceType_ != 0 &&contactDetailFragmentFrameLayout_ != null) {
            if (RTCLogger.getLogger().isLogEnableFor(20000))
                RTCLogger.getLogger().info("contact detail view fragment replace");
            ldapContactDetailFragment_= new LDAPContactDetailFragment(-1);
            FragmentManager manager =getFragmentManager();
            FragmentTransaction trans1 =manager.beginTransaction();
            trans1.replace(contactDetailFragmentFrameLayout_.getId(), ldapContactDetailFragment_,
                    LDAPContactDetailFragment.class.getName());
            trans1.commit();
        }


    }
    /**
     * Rebuilds the list for the current displayPersonalContacts setting and, in the same
     * transaction, a matching empty detail. The transaction goes on the back stack, so Back brings
     * back the panes shown before.
     */
    @Override
    public void onContactTabSelected(){
        if(!GUIController.displayPersonalContacts ) {
            contactlistFragment_ = new ContactListFragment2();

            FragmentManager manager = getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(contactListFragmentFrameLayout_.getId(), contactlistFragment_,
                    ContactListFragment2.class.getName());
            // The LDAP tab replaced the detail pane, so the phone-book detail goes back as in onCreate.
            if (contactDetailFragmentFrameLayout_ != null) {
                contactDetail_Fragment_ = new ContactDetailFragment2();
                trans.replace(contactDetailFragmentFrameLayout_.getId(), contactDetail_Fragment_,
                        ContactDetailFragment2.class.getName());
            }
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            trans.addToBackStack(null);
            trans.commit();
        }
        else{
            pcontactlistFragment_ = new personalContactListFragment();

            FragmentManager manager = getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(contactListFragmentFrameLayout_.getId(), pcontactlistFragment_,
                personalContactListFragment.class.getName());
            // As above, the personal detail goes back into the pane the LDAP tab replaced.
            if (contactDetailFragmentFrameLayout_ != null) {
                pcontactDetail_Fragment_ = new PersonalContactsDetailFragment();
                trans.replace(contactDetailFragmentFrameLayout_.getId(), pcontactDetail_Fragment_,
                        PersonalContactsDetailFragment.class.getName());
            }
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            trans.addToBackStack(null);
            trans.commit();
        }
    }
    /**
     * Same deviceType_ split as the other selections, but the device-mobility flag comes from this
     * activity's field rather than a parameter.
     */
    @Override
    public void onLDAPContactSelected(int id){

        if (BizRTC.deviceType_ != 0) {
            if (LDAPContactDetailFragment.getInstance() != null) {
                LDAPContactDetailFragment.getInstance().updateData(id);
            }
        } else {
            ldapContactDetailFragment_ = new LDAPContactDetailFragment(id);
            ldapContactDetailFragment_.setIsDeviceMobility(isDeviceMobility);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(contactListFragmentFrameLayout_.getId(), ldapContactDetailFragment_,
                    LDAPContactDetailFragment.class.getName());
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            trans.addToBackStack(null);
            trans.commit();
      }

    }

    /**
     * On a TC device, MainActivity's tab bottom margin is set with false on every resume. The web
     * flag is cleared before the fetch starts, so a later resume does not fetch again.
     */
    @Override
    protected void onResume() {
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug(">>");
        }
        super.onResume();
        if (BizRTC.isDeviceTC && MainActivity.getInstance() != null) {
            MainActivity.getInstance().modifyTabBottomMargin(false);
        }
        if(iswebOn()) {
            setWeb(false);
            uMobilityPersonalContactsFetch fetchPersonalTask = new uMobilityPersonalContactsFetch();
            fetchPersonalTask.startContactFetchProcess("");
        }
        if (RTCLogger.getLogger().isLogEnableFor(10000)) {
            RTCLogger.getLogger().debug("<<");
        }
    }


    @Override
    protected void onDestroy() {
        // The static handle is cleared so that getInstance never returns a destroyed activity; a
        // device-mobility instance never set it and leaves it.
        clean();
        if (contactActivity == this)
            contactActivity  = null;
        super.onDestroy();
    }

    /**
     * Drops only the phone-book list and detail references; the personal and LDAP fragment fields
     * keep theirs.
     */
    private void clean() {
        if (RTCLogger.getLogger().isLogEnableFor(10000))
            RTCLogger.getLogger().debug(" cleaning ");
        contactlistFragment_ = null;
        contactDetail_Fragment_  = null;
    }
    /**
     * Bound to the main looper, so a message given to sendData is queued on the UI thread
     * whichever thread sends it.
     */
    private Handler mGuiUpdateHandler = new Handler(Looper.getMainLooper()) {};

    public void sendData(Message message) {
        mGuiUpdateHandler.sendMessage(message);
    }
    /**
     * Opens the system editor for a new contact with request code ADD_CONTACT; if starting it
     * throws, the stack trace is printed and nothing else happens.
     */
    @Override
    public void addContact(){
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, ADD_CONTACT);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

}
