/*
 * Robolectric tests that drive the contacts feature through its real activities: the contacts tab,
 * adding a contact, creating and editing groups, a contact's details and the SMS invite screen.
 * Before each test the PhoneBook provider is registered for the contacts authority; each test then
 * signs in, seeds phone-book people, app contacts or groups, and opens screens. The checks cover
 * rows on screen, started intents, toasts, dialogs, the local database and the backend's JSON
 * state. Asynchronous results are awaited by passing Callable predicates such as shown and groups
 * to waitUntil. The helpers at the end read row texts, sticky headers and the side index.
 */
package com.renravio.call;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renravio.call.Adapter.ContactAdapter;
import com.renravio.call.Chat.ChatActivity;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.ContactsGroupingModel;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberDatabase.ContactGroupEntity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts and groups: the contacts tab with the phone book, the app's contacts and groups; adding a
 * contact; creating and editing groups; a contact's details; inviting phone contacts by SMS.
 */
public class ContactsTest extends AppTestBase {

    /**
     * AMY is the sign-in account and ME the signed-in user's number, shown as "My number: +1
     * 555-000-0001" in the list's first row. BEA is the number given to the app contact in several
     * tests.
     */
    private static final String AMY = "amy@example.com";
    private static final String ME = "+15550000001";
    private static final String BEA = "+15550104000";

    /** The phone's contacts app keeps its phone book here. */
    @Before
    public void phoneBook() {
        // JUnit runs this before every test, so each test's phone book starts from the PhoneBook
        // provider, which answers queries on ContactsContract.AUTHORITY.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    // ---------------------------------------------------------------- job 26

    @Test
    public void theTabListsThePhoneBookTheAppsContactsAndGroupsByLetter() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        // "adam Cole" is lower case on purpose: the expected order puts it under header A, before
        // "Bea Ford", so sorting must not rank capitals ahead of lower-case letters.
        String[] names = {"Zoe Baker", "adam Cole", "Carl Diaz", "Dora Eck", "Eve Fox", "Finn Gale"};
        for (int i = 0; i < names.length; i++) {
            // The numbers run from 555-010-1000 to 555-010-1005 by index, so "adam Cole" (index 1)
            // gets 555-010-1001 and is shown as "+1 555-010-1001".
            person(names[i], "555-010-100" + i);
        }
        appContacts(AMY, ME, "Bea Ford", BEA);
        // The group's member is the phone-book entry with the same name and number as index 0.
        group("Family", phoneContact("Zoe Baker", "555-010-1000"));
        MainActivity main = contactsTab();
        RecyclerView list = list(main);
        waitUntil("the list", shown(list, "My number: +1 555-000-0001", "Family", "adam Cole", "Bea Ford", "Carl Diaz"), 5000);

        // Positions 1 to 4 are the rows after the own-number row: the Family group, which takes
        // the "Group(1)" header for one group, then adam, Bea and Carl under A, B and C.
        assertEquals(Arrays.asList("Group(1)", "A", "B", "C"), headers(list, 1, 2, 3, 4));
        // subList(1, 4) skips the row's first text and checks name, source "Phone" and the number
        // formatted with +1.
        assertEquals(Arrays.asList("adam Cole", "Phone", "+1 555-010-1001"), texts(row(list, "adam Cole")).subList(1, 4));
        // An app contact names the app as its source where a phone-book contact shows "Phone".
        assertTrue(texts(row(list, "Bea Ford")).contains(main.getString(R.string.app_name)));
        // Clicking a group row starts CreatGroupActivity with the group's model in the
        // "groupModel" extra.
        row(list, "Family").performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(CreatGroupActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Family", ((ContactsGroupingModel) edit.getSerializableExtra("groupModel")).getGroupName());

        // Zoe Baker sorts last, so the list is scrolled with the side index to the C section
        // before her row is clicked.
        slideSideBarTo(main, "Carl Diaz");
        row(list, "Zoe Baker").performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        // Clicking a contact row starts ContactDetailActivity with the contact in the "obj" extra.
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Zoe Baker", ((ContactInsideApp) detail.getSerializableExtra("obj")).getContactFullName());
    }

    /** Groups are listed oldest first; an app contact with only a last name shows it in its round head. */
    @Test
    public void groupsOldestFirstAndAContactWithOnlyALastName() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        // " Ford" has an empty first name, so the round head must fall back to the last name.
        appContacts(AMY, ME, " Ford", BEA);
        database(new Callable<Void>() {
            @Override
            public Void call() {
                String[] names = {"Work", "Family"};
                for (int i = 0; i < names.length; i++) {
                    ContactGroupEntity group = new ContactGroupEntity();
                    group.setGroupObjID(names[i]);
                    group.setGroupName(names[i]);
                    group.setContacts(ContactsGroupingModel.contactsString(Arrays.asList(phoneContact("Zoe Baker", "555-010-1090"))));
                    // Work gets createAt 2000 and Family 1000, so Family is older even though it
                    // is inserted second; the list shows Family first.
                    group.setCreateAt(2000 - i * 1000);
                    AppDatabase.sharedDatabase().contactGroupDao().insertAll(group);
                }
                return null;
            }
        });
        RecyclerView list = list(contactsTab());
        waitUntil("the list", shown(list, "My number: +1 555-000-0001", "Family", "Work", " Ford"), 5000);
        // The head drops the leading space and shows "Ford".
        assertEquals("Ford", ((TextView) row(list, " Ford").findViewById(R.id.name_head)).getText().toString());
    }

    @Test
    public void withoutTheContactsPermissionsTheTabAsksForThem() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        person("Zoe Baker", "555-010-1090");
        // Both contacts permissions are denied before the tab opens. The tab then requests
        // READ_CONTACTS alone and sets no adapter until the permission arrives.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = contactsTab();
        RecyclerView list = list(main);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        assertNull(list.getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The test grants the permissions and hands the result to the activity itself, as the
        // system would after the user answers; only then does the list fill.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the list", shown(list, "My number: +1 555-000-0001", "Zoe Baker"), 5000);
    }

    @Test
    public void aListGivenNoGroupsListsItsContacts() {
        // With a plain contact list and no groups, adapter position 0 maps to the first contact
        // passed in.
        ContactAdapter adapter = new ContactAdapter(new ArrayList<>(Arrays.asList(phoneContact("Zoe Baker", "555-010-1090"))), false, null, null);
        assertEquals("Zoe Baker", adapter.getItem(0).getContactFullName());
    }

    @Test
    public void aLongPressDeletesAnAppContactOrAGroupAfterConfirmation() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        person("Zoe Baker", "555-010-1090");
        appContacts(AMY, ME, "Bea Ford", BEA, "Cy Gale", "+15550105000");
        group("Family", phoneContact("Zoe Baker", "555-010-1090"));
        MainActivity main = contactsTab();
        RecyclerView list = list(main);
        waitUntil("the list", shown(list, "My number: +1 555-000-0001", "Family", "Bea Ford", "Cy Gale", "Zoe Baker"), 5000);

        // A phone-book contact offers no delete: a long press opens no dialog at all.
        row(list, "Zoe Baker").performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        row(list, "Bea Ford").performLongClick();
        // Cancelling keeps Bea; the second long press confirms, and the test waits until one app
        // contact is stored locally.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        row(list, "Bea Ford").performLongClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the contact deleted", appContactsStored(AMY, ME, 1), 5000);
        assertEquals(Arrays.asList("My number: +1 555-000-0001", "Family", "Cy Gale", "Zoe Baker"), rowNames(list));
        // The backend keeps only Cy Gale, built from its firstName and lastName fields.
        assertEquals("Cy Gale", backend().getJSONArray("contacts").getJSONObject(0).getString("firstName") + " "
                + backend().getJSONArray("contacts").getJSONObject(0).getString("lastName"));
        assertEquals(1, backend().getJSONArray("contacts").length());

        row(list, "Family").performLongClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        // groups(0) waits until the local database holds no group.
        waitUntil("the group deleted", groups(0), 5000);
        assertEquals(Arrays.asList("My number: +1 555-000-0001", "Cy Gale", "Zoe Baker"), rowNames(list));

        // a contact the backend no longer holds stays, with a message
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.put("contacts", new JSONArray());
            }
        });
        row(list, "Cy Gale").performLongClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(rowNames(list).contains("Cy Gale"));
        waitUntil("the contact kept", appContactsStored(AMY, ME, 1), 5000);
    }

    // ---------------------------------------------------------------- job 27

    @Test
    public void anAddedContactIsSavedAtTheBackendAndListed() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        MainActivity main = contactsTab();
        RecyclerView list = list(main);
        waitUntil("the list", shown(list, "My number: +1 555-000-0001"), 5000);
        // The add-contact menu item starts AddContactActivity, which followStarted returns for the
        // test to fill in.
        shadowOf(main).clickMenuItem(R.id.contact_addcontact);
        final AddContactActivity add = (AddContactActivity) followStarted();
        type(add, R.id.add_contact_firstname, "Dan");
        type(add, R.id.add_contact_lastname, "Gray");
        type(add, R.id.add_contact_company, "Acme");
        // The number is typed without a country code; the saved record holds "+17735550144", with
        // +1 added and punctuation removed.
        type(add, R.id.add_contact_number, "(773) 555-0144"); // without its country code
        shadowOf(add).clickMenuItem(R.id.contact_done);
        waitUntil("saved", appContactsStored(AMY, ME, 1), 5000);
        waitUntil("closed", finished(add), 5000);

        JSONObject saved = backend().getJSONArray("contacts").getJSONObject(0);
        // One string joins the fields: ME is stored as localizedNumber and the contact type is 1.
        assertEquals("Dan|Gray|Acme|+17735550144|" + ME + "|1", saved.getString("firstName") + "|" + saved.getString("lastName")
                + "|" + saved.getString("companyName") + "|" + saved.getString("number") + "|" + saved.getString("localizedNumber")
                + "|" + saved.getInt("contactType"));
        waitUntil("the contact listed", shown(list, "My number: +1 555-000-0001", "Dan Gray"), 5000);
        // The new row names "2Call" as its source and shows the number grouped as "+1
        // 773-555-0144".
        assertTrue(texts(row(list, "Dan Gray")).containsAll(Arrays.asList("2Call", "+1 773-555-0144")));
    }

    // ---------------------------------------------------------------- job 28

    @Test
    public void aGroupIsMadeOfPickedMembersAndListed() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        person("Zoe Baker", "555-010-1090");
        person("Adam Cole", "555-010-1097");
        MainActivity main = contactsTab();
        RecyclerView list = list(main);
        waitUntil("the list", shown(list, "My number: +1 555-000-0001", "Adam Cole", "Zoe Baker"), 5000);

        shadowOf(main).clickMenuItem(R.id.contact_addgroup);
        AddGroupActivity picker = (AddGroupActivity) followStarted();
        RecyclerView people = list(picker);
        waitUntil("the picker's list", shown(people, "Adam Cole", "Zoe Baker"), 5000);
        // Each tapped row joins the selection, and the picker's title counts it: two taps give "2
        // members".
        row(people, "Adam Cole").performClick();
        row(people, "Zoe Baker").performClick();
        assertEquals("2 members", picker.getTitle().toString());
        shadowOf(picker).clickMenuItem(R.id.contact_done);
        // The picker starts CreatGroupActivity for a result. The test launches it by hand with
        // that intent so it can drive it.
        ShadowActivity.IntentForResult create = shadowOf(picker).getNextStartedActivityForResult();
        CreatGroupActivity creat = start(CreatGroupActivity.class, create.intent);
        assertEquals("2 members", ((TextView) creat.findViewById(R.id.memebrs_num)).getText().toString());
        type(creat, R.id.create_group_name, "Friends");
        creat.findViewById(R.id.createbtn).performClick();
        waitUntil("the group saved", groups(1), 5000);
        // Lets the queued work on the main looper run, so the saved toast and the finish that
        // follow the database write have happened.
        idle();
        assertEquals(creat.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // CreatGroupActivity returns result code 1002. Handing that code back to the picker makes
        // the picker finish too.
        assertEquals(1002, shadowOf(creat).getResultCode());
        assertTrue(creat.isFinishing());
        shadowOf(picker).receiveResult(create.intent, 1002, null);
        assertTrue(picker.isFinishing());

        waitUntil("the group listed", shown(list, "My number: +1 555-000-0001", "Friends", "Adam Cole", "Zoe Baker"), 5000);
        // A group's row shows its member count.
        assertTrue(texts(row(list, "Friends")).contains("2 members"));
    }

    @Test
    public void aGroupNeedsANameMembersAndAFreeName() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        ContactInsideApp zoe = phoneContact("Zoe Baker", "555-010-1090");
        group("Family", zoe);
        CreatGroupActivity creat = start(CreatGroupActivity.class, new Intent(app, CreatGroupActivity.class)
                .putExtra("contacts", new ArrayList<ContactInsideApp>()));
        creat.findViewById(R.id.createbtn).performClick();
        assertEquals(creat.getString(R.string.no_group_name), ShadowToast.getTextOfLatestToast());
        type(creat, R.id.create_group_name, "Work");
        creat.findViewById(R.id.createbtn).performClick();
        assertEquals(creat.getString(R.string.no_contact), ShadowToast.getTextOfLatestToast());

        creat = start(CreatGroupActivity.class, new Intent(app, CreatGroupActivity.class)
                .putExtra("contacts", new ArrayList<>(Arrays.asList(zoe))));
        // A name that an existing group already uses is rejected with group_name_exist after an
        // asynchronous check, and the screen stays open.
        type(creat, R.id.create_group_name, "Family");
        creat.findViewById(R.id.createbtn).performClick();
        waitUntil("the check", toast(creat.getString(R.string.group_name_exist)), 5000);
        assertFalse(creat.isFinishing());
    }

    @Test
    public void anEditedGroupKeepsItsNewMembersAndName() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        person("Zoe Baker", "555-010-1090");
        person("Adam Cole", "555-010-1097");
        group("Family", phoneContact("Zoe Baker", "555-010-1090"));
        group("Work", phoneContact("Adam Cole", "555-010-1097"));
        MainActivity main = contactsTab();
        RecyclerView list = list(main);
        waitUntil("the list", shown(list, "My number: +1 555-000-0001", "Family", "Work"), 5000);
        row(list, "Family").performClick();
        CreatGroupActivity edit = (CreatGroupActivity) followStarted();
        // Opened from a group row, the same activity shows the edit_group title with the group's
        // name filled in.
        assertEquals(edit.getString(R.string.edit_group), edit.getTitle().toString());
        assertEquals("Family", ((EditText) edit.findViewById(R.id.create_group_name)).getText().toString());

        // bottom_back starts the picker for a result with the current members. Its title "1
        // members" shows Zoe already selected.
        edit.findViewById(R.id.bottom_back).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        AddGroupActivity picker = start(AddGroupActivity.class, pick.intent);
        RecyclerView people = list(picker);
        waitUntil("the picker's list", shown(people, "Adam Cole", "Zoe Baker"), 5000);
        assertEquals("1 members", picker.getTitle().toString());
        row(people, "Adam Cole").performClick();
        shadowOf(picker).clickMenuItem(R.id.contact_done);
        // The picker's result goes back to the editor, which now counts two members.
        returnResult(edit, picker);
        assertEquals("2 members", ((TextView) edit.findViewById(R.id.memebrs_num)).getText().toString());

        ((EditText) edit.findViewById(R.id.create_group_name)).setText("Work");
        edit.findViewById(R.id.createbtn).performClick();
        waitUntil("the check", toast(edit.getString(R.string.group_name_exist)), 5000);
        ((EditText) edit.findViewById(R.id.create_group_name)).setText("Kin");
        edit.findViewById(R.id.createbtn).performClick();
        waitUntil("the group listed", shown(list, "My number: +1 555-000-0001", "Kin", "Work"), 5000);
        assertTrue(edit.isFinishing());
        assertTrue(texts(row(list, "Kin")).contains("2 members"));
    }

    // ---------------------------------------------------------------- job 29

    @Test
    public void aPhoneContactsDetailsLeadToMessageCallShareAndAddingIt() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        // The number is stored with parentheses and must still be shown and used as +1
        // 555-010-1090.
        person("Zoe Baker", "(555) 010-1090");
        ContactDetailActivity detail = detailOf("Zoe Baker");
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.contact_detail_recyclerview);
        assertEquals("Zoe Baker", detail.getTitle().toString());
        // Entries 4 to 7 of the detail rows' texts are the number and source pairs.
        assertEquals(Arrays.asList("Phone number", "+1 555-010-1090", "From", "Phone"), texts(rows).subList(4, 8));

        detail.findViewById(R.id.contact_message_btn).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the contact, whose formatedNumber gives "+15550101090".
        assertEquals("+15550101090", ((ContactInsideApp) chat.getSerializableExtra("contact")).formatedNumber());
        detail.findViewById(R.id.contact_share_btn).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        // Share opens a chooser wrapping an intent whose text is the name and formatted number on
        // two lines.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Zoe Baker\n+1 555-010-1090", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        detail.findViewById(R.id.contact_call_btn).performClick();
        // The call screen is started asynchronously, so the test waits for a started activity
        // before taking it.
        waitUntil("the call screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }, 5000);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallDialogActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+15550101090", ((ContactInsideApp) call.getSerializableExtra("contact")).formatedNumber());

        // The "add contact to 2Call" row starts AddContactActivity prefilled with first name, last
        // name and number, split from "Zoe Baker". Confirming saves it at the backend with contact
        // type 1.
        clickRow(rows, detail.getString(R.string.add_contact_to_2call));
        AddContactActivity add = (AddContactActivity) followStarted();
        assertEquals(Arrays.asList("Zoe", "Baker", "+15550101090"), texts(add).subList(0, 3));
        shadowOf(add).clickMenuItem(R.id.contact_done);
        waitUntil("the contact added", appContactsStored(AMY, ME, 1), 5000);
        JSONObject added = backend().getJSONArray("contacts").getJSONObject(0);
        assertEquals("Zoe Baker +15550101090 1", added.getString("firstName") + " " + added.getString("lastName") + " "
                + added.getString("number") + " " + added.getInt("contactType"));
    }

    @Test
    public void anAppContactIsBlockedAndUnblockedFromItsDetails() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        appContacts(AMY, ME, "Bea Ford", BEA);
        ContactDetailActivity detail = detailOf("Bea Ford");
        final RecyclerView rows = (RecyclerView) detail.findViewById(R.id.contact_detail_recyclerview);
        // An app contact shows "2Call" as its source and has no row for adding it.
        assertEquals(Arrays.asList("From", "2Call"), texts(rows).subList(6, 8));
        assertFalse(texts(rows).contains(detail.getString(R.string.add_contact_to_2call)));

        clickRow(rows, detail.getString(R.string.block_this_number));
        // Blocking first asks for a reason. The test picks "ads" and confirms, and the row then
        // offers unblocking.
        Dialog reasons = waitForDialog(detail.getString(R.string.ads));
        click(reasons.getWindow().getDecorView(), detail.getString(R.string.ads));
        press(AlertDialog.BUTTON_POSITIVE, reasons);
        waitUntil("blocked", shows(rows, detail.getString(R.string.unblock_this_number)), 5000);
        JSONObject rule = backend().getJSONArray("blackList").getJSONObject(0);
        // The backend rule stores the owner's number as "number", the blocked contact's number in
        // "blocked_incomming", block_sms true and the chosen reason.
        assertEquals(ME + " " + BEA + " true " + detail.getString(R.string.ads), rule.getString("number") + " "
                + rule.getString("blocked_incomming") + " " + rule.getBoolean("block_sms") + " " + rule.getString("reason"));

        clickRow(rows, detail.getString(R.string.unblock_this_number));
        waitUntil("unblocked", shows(rows, detail.getString(R.string.block_this_number)), 5000);
        // Unblocking updates the same first rule, setting block_call to false.
        assertFalse(backend().getJSONArray("blackList").getJSONObject(0).getBoolean("block_call"));
    }

    // ---------------------------------------------------------------- job 30

    @Test
    public void anInviteIsTextedFromTheCurrentNumber() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        person("Zoe Baker", "555-010-1090");
        Activity invite = inviteScreen();
        RecyclerView list = list(invite);
        waitUntil("the list", shown(list, "Zoe Baker"), 5000);
        row(list, "Zoe Baker").findViewById(R.id.inviteBtn).performClick();
        waitUntil("the invite sent", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The invite counts as sent once the number's package_messages reads 299 at the
                // backend.
                return backend().getJSONObject("numbers").getJSONObject(ME).getInt("package_messages") == 299;
            }
        }, 5000);

        // The bill for ME records one SMS to the invited number.
        JSONObject bill = backend().getJSONObject("bills").getJSONArray(ME).getJSONObject(0);
        assertEquals("+15550101090", bill.getString("number"));
        assertEquals(1, bill.getInt("sms"));
        MessagingInfo sent = messages(ME).get(0);
        assertEquals("+15550101090", sent.getCalleeNumber());
        // The text is "<contact name>, <own number> is my new cellphone number."
        assertEquals("Zoe Baker, +15550000001 is my new cellphone number.", sent.getSmsContent());
        assertEquals(MessagingInfo.MPNMessageStateSuccess, sent.getState());
        assertEquals(invite.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInviteNeedsMessagesLeftAndANumber() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        person("Zoe Baker", "555-010-1090");
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // With no messages left, the invite is refused with the sms_package_not_enougn
                // HUD. resync follows the backend edit so that the app sees the new state.
                state.getJSONObject("numbers").getJSONObject(ME).put("package_messages", 0);
            }
        });
        resync();
        Activity invite = inviteScreen();
        RecyclerView list = list(invite);
        waitUntil("the list", shown(list, "Zoe Baker"), 5000);
        row(list, "Zoe Baker").findViewById(R.id.inviteBtn).performClick();
        waitUntil("the HUD", shows(invite.getWindow().getDecorView(), invite.getString(R.string.sms_package_not_enougn)), 5000);

        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // Removing the number and clearing the user's default mask number leaves no number
                // to send from, giving the no2callnumberyet HUD and no stored messages.
                state.getJSONObject("numbers").remove(ME);
                state.getJSONObject("users").getJSONObject(AMY).put("default_mask_number", "");
            }
        });
        resync();
        row(list, "Zoe Baker").findViewById(R.id.inviteBtn).performClick();
        waitUntil("the HUD", shows(invite.getWindow().getDecorView(), invite.getString(R.string.no2callnumberyet)), 5000);
        assertEquals(0, messages(ME).size());
    }

    // ---------------------------------------------------------------- helpers

    private void confirm(int button) {
        // Takes the latest dialog, checks that it is the delete confirmation, then presses the
        // given button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.do_you_want_to_delete_the_contact), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(button, dialog);
    }

    private Callable<Boolean> groups(final int count) {
        // The one-element array lets the anonymous callback store the list, because a captured
        // local must be final. The array is shared by every call of the returned predicate, so a
        // call may see the list delivered by an earlier query.
        final List[] groups = new List[1];
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppDatabase.sharedDatabase().allContactGroups(new AppDatabase.DBCallbackList() {
                    @Override
                    public void onResponse(List list) {
                        groups[0] = list;
                    }
                });
                // Until a query has delivered a list, the predicate returns false and waitUntil
                // asks again.
                return groups[0] != null && groups[0].size() == count;
            }
        };
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The details of a contact, opened from the contacts tab. */
    private ContactDetailActivity detailOf(String name) throws Exception {
        // Waits for the own-number row, which comes first, before looking up the contact's row.
        MainActivity main = contactsTab();
        RecyclerView list = list(main);
        waitUntil("the list", shown(list, "My number: +1 555-000-0001"), 5000);
        row(list, name).performClick();
        return (ContactDetailActivity) followStarted();
    }

    /** The invite screen, opened from the settings' phone contact row. */
    private Activity inviteScreen() throws Exception {
        // The settings' phone contact row must open InviteContactActivity.
        SettingsActivity settings = start(SettingsActivity.class);
        clickRow(settings, settings.getString(R.string.phone_contact));
        Activity invite = followStarted();
        assertEquals(InviteContactActivity.class, invite.getClass());
        return invite;
    }

    private MainActivity contactsTab() throws Exception {
        MainActivity main = mainActivity();
        selectTab(main, R.id.tab_contact);
        return main;
    }

    private static ContactInsideApp phoneContact(String name, String number) {
        ContactInsideApp contact = new ContactInsideApp();
        // Marks the contact as a phone-book entry, the kind the tab shows with source "Phone".
        contact.setContactType(ContactInsideApp.PTSContactTypeiPhone);
        contact.setBeingInPhoneContact(true);
        contact.setContactFullName(name);
        contact.setContactPhonenumber(number);
        return contact;
    }

    private void group(String name, ContactInsideApp... members) throws Exception {
        final boolean[] saved = new boolean[1];
        // Members are stored as the string that contactsString builds from them. The test waits
        // only for the callback to arrive, whatever it reports.
        AppDatabase.sharedDatabase().saveContactGroupNaming(name, ContactsGroupingModel.contactsString(Arrays.asList(members)),
                new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean succeeded, Map info) {
                        saved[0] = true;
                    }
                });
        waitUntil("the group", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0];
            }
        }, 5000);
    }

    private static RecyclerView list(Activity activity) {
        // The main, picker and invite screens all use R.id.recyclerview for their lists.
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /** The names of the rows on the screen (the own number's row by its number), top down. */
    private static List<String> rowNames(RecyclerView list) {
        // Only rows laid out as children are read, so rows scrolled off screen are missing.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.contact_name);
            // The own-number row has no contact_name view, so its contact_head_des text is used,
            // as in "My number: +1 555-000-0001".
            names.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.contact_head_des)).getText().toString());
        }
        return names;
    }

    /** The list shows these rows at its top. */
    private static Callable<Boolean> shown(final RecyclerView list, final String... names) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = rowNames(list);
                // Tests a prefix: for rows ["A", "B", "C"], shown("A", "B") is true, while
                // shown("B", "A") is false. A list shorter than the names is always false.
                return shown.size() >= names.length && shown.subList(0, names.length).equals(Arrays.asList(names));
            }
        };
    }

    /** The sticky header texts drawn over the rows at these adapter positions. */
    private static List<String> headers(RecyclerView list, int... positions) {
        // Takes the decoration at index 0 to be the sticky headers.
        StickyRecyclerHeadersDecoration decoration = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        List<String> headers = new ArrayList<>();
        for (int position : positions) {
            // getHeaderView takes an adapter position, so positions count rows of the whole
            // adapter, not only those on screen.
            headers.add(((TextView) decoration.getHeaderView(list, position)).getText().toString());
        }
        return headers;
    }

    /** Slides a finger down the side index until the list shows the row at its top. */
    private void slideSideBarTo(MainActivity main, String name) {
        View bar = main.findViewById(R.id.contact_zsidebar);
        RecyclerView list = list(main);
        // Touches the middle of the bar, pressing down at the top and moving down in 4-pixel
        // steps. After each move the looper runs so the list scrolls, and the loop stops once the
        // named row is first. A 400-pixel bar allows at most 100 moves.
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int y = 0; y < bar.getHeight() && !rowNames(list).get(0).equals(name); y += 4) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            idle();
        }
        // Lifts the finger at the bottom, then asserts that the named row is first.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight(), 0));
        assertEquals(name, rowNames(list).get(0));
    }
}
