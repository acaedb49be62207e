package com.renravio.call;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renravio.call.Chat.ChatActivity;
import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberDatabase.CallRecordDao;
import com.renravio.call.NumberDatabase.CallRecordEntity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recent calls: the current number's calls grouped by the other number and day, calling back and
 * deleting from the list, the buy-number banner, the call detail screen and its actions (block and
 * unblock among them), and the location looked up when a call is saved.
 */
public class RecentCallsTest extends AppTestBase {

    private static final String ANN = "ann@example.com";
    private static final String ME = "+14155550100";
    private static final String BOB = "+14155550199";
    private static final String CARL = "+14155550177";

    /** Job 24: one row per number and day, newest first, with the contact's name and in, out or missed. */
    @Test
    public void recentCallsAreGroupedByNumberAndDay() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        calls();
        MainActivity main = recentCalls();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recentcall_recyclerview);
        assertEquals(3, list.getChildCount());
        assertEquals(Arrays.asList("Bob Stone", "+1 415-555-0199", "2024-03-05", "Delete"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Bob Stone", "+1 415-555-0199", "2024-03-04", "Delete"), texts(list.getChildAt(1)));
        assertEquals(Arrays.asList("+1 415-555-0177", "2024-03-04", "Delete"), texts(list.getChildAt(2)));
        // each row shows its first call: missed (incoming, not connected), incoming, outgoing
        assertEquals(R.mipmap.ic_red, image(list.getChildAt(0), R.id.call_icon));
        assertEquals(R.mipmap.ic_black, image(list.getChildAt(1), R.id.call_icon));
        assertEquals(R.mipmap.ic_black_in, image(list.getChildAt(2), R.id.call_icon));
        assertEquals(View.GONE, main.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.call_nonum).getVisibility());
    }

    /** Tapping a row calls the number back through the checks before a call. */
    @Test
    public void tappingARowCallsBack() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        calls();
        MainActivity main = recentCalls();
        click(main, "+1 415-555-0177");
        Activity call = waitForStarted();
        assertEquals(CallDialogActivity.class, call.getClass());
        assertEquals(CARL, ((ContactInsideApp) call.getIntent().getSerializableExtra("contact")).formatedNumber());
    }

    /** Swipe Delete removes the row's calls (and only those) from the list and the database. */
    @Test
    public void swipeDeleteRemovesTheGroup() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        calls();
        final MainActivity main = recentCalls();
        deleteRow(main, 0);
        assertEquals(2, records(ME).size());
        for (CallRecordingsModel record : records(ME)) {
            assertFalse(record.getStartTime().after(day(4, 23, 0)));
        }
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recentcall_recyclerview)).getAdapter().getItemCount());
        deleteRow(main, 0);
        deleteRow(main, 0);
        waitForText(main, main.getString(R.string.nocallrecords));
        assertTrue(records(ME).isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** With no number of one's own the list is covered by a banner that opens the packages screen. */
    @Test
    public void noNumberBannerOpensThePackages() throws Exception {
        signedInWithNumber(ANN, "secret1", null);
        MainActivity main = mainActivity();
        selectTab(main, R.id.tab_tel);
        assertBannerOpensThePackages(main.findViewById(R.id.call_nonum));
    }

    /** Job 25: the number, its name and each call; the action rows open their screens. */
    @Test
    @Config(qualifiers = "h900dp")
    public void callDetailShowsTheCallsAndOpensTheActions() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        calls();
        Activity detail = detail(recentCalls(), 0);
        assertEquals("Bob Stone", detail.getTitle().toString());
        assertEquals(Arrays.asList("Bob Stone", "+1 415-555-0199", "Send message", "Call", "Share contact",
                "03/05/2024", "10:00 AM", "Incoming", "0 seconds", "11:00 AM", "Outgoing", "65 seconds",
                "Phone number", "+1 415-555-0199"), texts(detail).subList(0, 14));

        click(detail, "Send message");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BOB, ((ContactInsideApp) next.getSerializableExtra("contact")).formatedNumber());
        click(detail, detail.getString(R.string.add_contact_to_2call));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BOB, ((ContactInsideApp) next.getSerializableExtra("obj")).formatedNumber());
        click(detail, detail.getString(R.string.share_contact));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        assertEquals("Bob Stone\n+1 415-555-0199",
                ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Block with a chosen reason, then unblock: the backend's black list and the local one follow, and so
     * does the row's title; a refusal by the backend changes nothing.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void blockAndUnblockFollowTheBackend() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        calls();
        Activity detail = detail(recentCalls(), 0);
        AlertDialog dialog = blockDialog(detail);
        click(dialog.getWindow().getDecorView(), "Fraud");
        press(DialogInterface.BUTTON_POSITIVE, dialog);
        waitForText(detail, "Unblock this number");
        JSONObject rule = backend().getJSONArray("blackList").getJSONObject(0);
        assertEquals(ME, rule.getString("number"));
        assertEquals(BOB, rule.getString("blocked_incomming"));
        assertEquals("Fraud", rule.getString("reason"));
        assertTrue(rule.getBoolean("block_call") && rule.getBoolean("block_sms") && rule.getBoolean("block_mms"));
        assertTrue(blocked(BOB, ME));

        click(detail, "Unblock this number");
        waitForText(detail, "Block this number");
        rule = backend().getJSONArray("blackList").getJSONObject(0);
        assertFalse(rule.getBoolean("block_call") || rule.getBoolean("block_sms") || rule.getBoolean("block_mms"));
        assertFalse(blocked(BOB, ME));

        // the number is no longer the user's at the backend: blocking is refused and nothing changes
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("numbers").getJSONObject(ME).put("owner", "someone@example.com");
            }
        });
        press(DialogInterface.BUTTON_POSITIVE, blockDialog(detail));
        waitUntil("the failure toast", toast("Failed"), 5000);
        assertFalse(blocked(BOB, ME));
        assertTrue(texts(detail).contains("Block this number"));
    }

    /** B6: a call to a number not seen before is stored with the location the backend gives for it. */
    @Test
    public void savedCallGetsTheLocationOfItsNumber() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        call("+4930123456", false, true, day(4, 9, 0), 30);
        waitUntil("the location", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "Germany".equals(records(ME).get(0).getToLocation());
            }
        }, 5000);
        // the next call to it takes the location kept from the first lookup
        call("+4930123456", true, true, day(5, 9, 0), 30);
        assertEquals("Germany", records(ME).get(1).getToLocation());
    }

    /** Calls saved out of order are listed by their start; the calls given a name by identification are found. */
    @Test
    public void callsAreOrderedByTheirStart() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        appContacts(ANN, ME, "Bob Stone", BOB);
        call(BOB, false, true, day(5, 11, 0), 65);
        call(CARL, false, true, day(4, 9, 0), 125);
        call(BOB, true, true, day(5, 10, 0), 20);
        RecyclerView list = (RecyclerView) recentCalls().findViewById(R.id.recentcall_recyclerview);
        assertEquals(Arrays.asList("Bob Stone", "+1 415-555-0199", "2024-03-05", "Delete"), texts(list.getChildAt(0)));
        assertEquals(R.mipmap.ic_black, image(list.getChildAt(0), R.id.call_icon));
        assertEquals(Arrays.asList(CARL), database(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                CallRecordDao dao = AppDatabase.sharedDatabase().callRecordDao();
                CallRecordEntity carl = dao.findFirstByNumber(ME, day(4, 9, 0).getTime());
                carl.setIdentifyInfo("Carl Diaz");
                dao.updateAll(carl);
                List<String> identified = new ArrayList<>();
                for (CallRecordEntity record : dao.identifiedCallRecords()) {
                    identified.add(record.getCalleeNumber());
                }
                return identified;
            }
        }));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Bob, one of Ann's contacts, and four calls saved as the call screens save them: Carl out on the 4th,
     * Bob in on the 4th, Bob missed and Bob out on the 5th.
     */
    private void calls() throws Exception {
        appContacts(ANN, ME, "Bob Stone", BOB);
        call(CARL, false, true, day(4, 9, 0), 125);
        call(BOB, true, true, day(4, 15, 0), 20);
        call(BOB, true, false, day(5, 10, 0), 0);
        call(BOB, false, true, day(5, 11, 0), 65);
    }

    private static Date day(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, minute);
        return calendar.getTime();
    }

    private void call(String number, boolean incoming, boolean connected, Date start, int seconds) throws Exception {
        final int before = records(ME).size();
        CallRecordingsModel model = new CallRecordingsModel();
        model.setCalleeNumber(number);
        model.setStartTime(start);
        model.setEndTime(new Date(start.getTime() + seconds * 1000L));
        model.setBeingInComming(incoming);
        model.setWasConnected(connected);
        AppDatabase.sharedDatabase().saveRecord(model, ME);
        waitUntil("the call saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return records(ME).size() == before + 1;
            }
        }, 5000);
    }

    /** MainActivity on the recent calls tab, once its rows are shown with the contacts' names. */
    private MainActivity recentCalls() throws Exception {
        MainActivity main = mainActivity();
        selectTab(main, R.id.tab_tel);
        waitForText(main, "Bob Stone");
        return main;
    }

    /** Taps the Block row; the dialog of reasons it opens. */
    private AlertDialog blockDialog(Activity detail) throws Exception {
        click(detail, "Block this number");
        return (AlertDialog) waitForDialog("Fraud");
    }

    private Activity detail(MainActivity main, int position) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recentcall_recyclerview);
        list.getChildAt(position).findViewById(R.id.detail_btn).performClick();
        final Activity detail = followStarted();
        assertEquals(RecentCallDetailActivity.class, detail.getClass());
        waitForText(detail, "Block this number");
        return detail;
    }

    /** Swipes the row open and taps its Delete; returns when the row is gone. */
    private void deleteRow(MainActivity main, int position) throws Exception {
        final SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) main.findViewById(R.id.recentcall_recyclerview);
        final int rows = list.getAdapter().getItemCount();
        list.smoothOpenRightMenu(position);
        idleFor(1000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // the row scrolls as the next frame draws it
        row.computeScroll();
        click(row, "Delete");
        waitUntil("the row deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows - 1;
            }
        }, 5000);
        idleFor(1000);
    }
}
