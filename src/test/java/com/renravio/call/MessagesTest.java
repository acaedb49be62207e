/*
 * Drives the app's messaging screens end to end under Robolectric: fake network deliveries and
 * pushes feed the thread list and the chat, and assertions read back rows, bubbles, toasts,
 * dialogs, stored messages and the fake backend's JSON state. Each test signs in through the base
 * class and seeds the backend with editBackend. It then starts MainActivity or a ChatActivity and
 * waits on the Callable conditions built by the helpers at the bottom. A collecting default
 * uncaught-exception handler is installed before every test and removed after it, so a crash on
 * any app thread fails the test that caused it.
 */
package com.renravio.call;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvomex.MLFile;
import com.dalvomex.MLFileManager;
import com.dalvomex.SaveCallback;
import com.dalvomex.exception.MLException;

import com.dalvomex.PhoneNetwork;
import com.renravio.call.Chat.ChatActivity;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.NumberService.Constant;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.OpenMessenger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.List;
import java.util.concurrent.Callable;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Messages tab and the chat: threads, the rate prompt, conversations, recipients, sending texts,
 * pictures and videos, retries and downloads, attachments, locked verification codes, and the
 * messages the backend pushes.
 */
public class MessagesTest extends AppTestBase {

    /**
     * AMY is the signed-in account and ME its second number. BOB is the number bobHasANumber
     * registers under another account, and OUTSIDER is a number these tests never register. Rows
     * show numbers formatted, e.g. BOB as "+1 555-000-0002", so rows are looked up by that form.
     */
    private static final String AMY = "amy@example.com";
    private static final String ME = "+15550000001";
    private static final String BOB = "+15550000002";
    private static final String OUTSIDER = "+15557770001";
    /**
     * The two announcement texts the support chat must show, oldest first, after OpenMessenger
     * pulls the open messages.
     */
    private static final String WELCOME = "Call, text and get voicemail on your second number, kept apart from your own.";
    private static final String PICTURES = "Pictures and videos sent from your second number now use your package's picture allowance.";

    /** What crashed a thread of the app (it would end the app on a phone), e.g. a failed database task. */
    private final List<Throwable> crashes = java.util.Collections.synchronizedList(new java.util.ArrayList<Throwable>());
    /**
     * The handler in place before the test, kept so noCrashes can put it back afterwards.
     */
    private Thread.UncaughtExceptionHandler appHandler;

    @Before
    public void watchCrashes() {
        // Saved before it is replaced, so the collecting handler never outlives the test that
        // installed it.
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Every uncaught throwable is recorded instead of ending the process, so the test runs on
        // and the crash is reported in noCrashes. The list is synchronized because any app thread
        // may call this.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
    }

    @After
    public void noCrashes() {
        // Restored before asserting, so a failed assertion still leaves the original handler in
        // place for the next test.
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        // The list's text is the failure message, so a failure names each recorded throwable.
        assertEquals(crashes.toString(), 0, crashes.size());
    }

    // ---------------------------------------------------------------- B8 and job 9

    @Test
    public void aMessagePushFetchesStoresAndReportsTheMessages() throws Exception {
        MainActivity main = mainWithNumber();
        // One message from OUTSIDER to ME must yield one row, a body stored under ME, an unread
        // badge of 1, and the backend's copy of the message flagged delivered once the app reports
        // it.
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "Hello there");
        final RecyclerView threads = threads(main);
        waitUntil("the thread", rows(threads, 1), 10000);

        assertEquals("Hello there", messages(ME).get(0).getSmsContent());
        assertEquals(1, messageBadge(main));
        waitUntil("the report", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return backend().getJSONArray("messages").getJSONObject(0).getBoolean("delivered");
            }
        }, 5000);
    }

    @Test
    public void threadsAreGroupedByNumberAndATapOpensTheChat() throws Exception {
        MainActivity main = mainWithNumber();
        // Two messages from OUTSIDER and one from BOB give three stored messages but only two
        // rows, because rows are grouped by the other party's number.
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "First");
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "Second");
        PhoneNetwork.receiveMessage(BOB, ME, "From Bob");
        RecyclerView threads = threads(main);
        waitUntil("three messages", stored(ME, 3), 10000);
        waitUntil("two threads", rows(threads, 2), 10000);

        // In BOB's row the third text is the latest body, and the second must be a time with two
        // digits, a colon and two digits.
        List<String> bob = texts(row(threads, "+1 555-000-0002"));
        assertEquals("From Bob", bob.get(2));
        assertTrue(bob.get(1), bob.get(1).matches("\\d\\d:\\d\\d"));
        View row = row(threads, "+1 555-777-0001");
        // A background on the tip view marks the thread unread. A tap opens ChatActivity with the
        // row's contact in the "contact" extra, and both of OUTSIDER's messages show.
        assertNotNull(row.findViewById(R.id.message_tip).getBackground());
        clickRow(row);
        ChatActivity chat = (ChatActivity) followStarted();
        assertEquals(OUTSIDER, ((ContactInsideApp) chat.getIntent().getSerializableExtra("contact")).getContactPhonenumber());
        assertTrue(texts(chat).containsAll(java.util.Arrays.asList("First", "Second")));
    }

    @Test
    public void rowActionsDeleteTheThreadShowDetailsAndCompose() throws Exception {
        MainActivity main = mainWithNumber();
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "First");
        PhoneNetwork.receiveMessage(BOB, ME, "From Bob");
        final RecyclerView threads = threads(main);
        waitUntil("two threads", rows(threads, 2), 10000);

        // The detail button starts ContactDetailActivity and passes the row's contact in the "obj"
        // extra.
        row(threads, "+1 555-000-0002").findViewById(R.id.detail_btn).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(BOB, ((ContactInsideApp) detail.getSerializableExtra("obj")).getContactPhonenumber());

        // The compose menu item opens a chat with no contact, so the recipient header is shown
        // instead.
        shadowOf(main).clickMenuItem(R.id.message_edit);
        ChatActivity compose = (ChatActivity) followStarted();
        assertNull(compose.getIntent().getSerializableExtra("contact"));
        assertEquals(View.VISIBLE, compose.findViewById(R.id.chat_head).getVisibility());

        // Swiping OUTSIDER's row removes both the row and its one stored message, which leaves
        // only BOB's message under ME.
        swipeDelete(row(threads, "+1 555-777-0001"));
        waitUntil("one thread", rows(threads, 1), 5000);
        waitUntil("the thread deleted", stored(ME, 1), 5000);
        assertEquals(BOB, messages(ME).get(0).getCalleeNumber());
    }

    /** Without a number the threads are kept under the placeholder number, and a deleted one stays deleted. */
    @Test
    public void withoutANumberADeletedThreadStaysDeleted() throws Exception {
        signedInWithNumber(AMY, "secret1", null);
        // The video is sent from a chat opened before MainActivity exists, so the row the list
        // later shows comes only from what was stored.
        pick(chatWith("+00000000000"), video(7000));
        waitUntil("the video stored", stored("+09999999999", 1), 5000);
        RecyclerView threads = threads(start(MainActivity.class));
        waitUntil("the thread", rows(threads, 1), 10000);
        swipeDelete(threads.getChildAt(0));
        waitUntil("the thread deleted", stored("+09999999999", 0), 5000);
    }

    @Test
    public void aSyncedAppContactNamesItsThread() throws Exception {
        MainActivity main = mainWithNumber();
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "Hello");
        RecyclerView threads = threads(main);
        waitUntil("the thread", shows(threads, "+1 555-777-0001"), 10000);

        // Naming OUTSIDER in AMY's app contacts makes the open list switch the row from the
        // formatted number to that name.
        appContacts(AMY, ME, "Carol Jones", OUTSIDER);
        waitUntil("the contact's name", shows(threads, "Carol Jones"), 5000);

        restart(); // a returning user: no sync at the start, the stored contacts name the thread
        waitUntil("the contact's name again", shows(threads(mainActivity()), "Carol Jones"), 5000);
    }

    @Test
    public void withoutANumberTheBannerOpensThePackages() throws Exception {
        signedInWithNumber(AMY, "secret1", null);
        MainActivity main = start(MainActivity.class);
        assertBannerOpensThePackages(main.findViewById(R.id.msg_nonum));
    }

    // ---------------------------------------------------------------- job 10

    @Test
    public void openingAnUnreadThreadAsksForARatingOnReturnUntilTheStoreIsOpened() throws Exception {
        MainActivity main = mainWithNumber();
        AlertDialog rate = openUnreadThread(main, "Hello");
        assertTrue(texts(rate.getWindow().getDecorView()).contains(main.getString(R.string.rate_us)));
        // The negative button closes the prompt without starting any activity. Resuming main again
        // creates no new dialog: the latest dialog is still this same object.
        press(AlertDialog.BUTTON_NEGATIVE, rate);
        assertFalse(rate.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        resume(main);
        assertSame(rate, ShadowDialog.getLatestDialog());

        // The positive button opens this package's store page with an ACTION_VIEW intent. A later
        // unread thread then returns the old dialog, so no new prompt is made once the store has
        // been opened.
        rate = openUnreadThread(main, "Hello again");
        press(AlertDialog.BUTTON_POSITIVE, rate);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertSame(rate, openUnreadThread(main, "Are you there?"));
    }

    @Test
    public void ratingOnAPhoneWithoutAStoreAppGoesOn() throws Exception {
        MainActivity main = mainWithNumber();
        AlertDialog rate = openUnreadThread(main, "Hello");
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, as on a phone with no store app. The dialog must still close, and
        // noCrashes must find nothing.
        shadowOf(app).checkActivities(true);
        press(AlertDialog.BUTTON_POSITIVE, rate);
        assertFalse(rate.isShowing());
    }

    // ---------------------------------------------------------------- job 11

    @Test
    public void aConversationIsMarkedReadAndUpdatesLive() throws Exception {
        MainActivity main = mainWithNumber();
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "First");
        PhoneNetwork.receiveMessage(BOB, ME, "From Bob");
        waitUntil("two messages", stored(ME, 2), 10000);
        waitUntil("the badge", badge(main, 2), 5000);

        // Two senders give a badge of 2. Opening OUTSIDER's chat shows its history and recounts
        // the badge to 1, because that thread is now read.
        final ChatActivity chat = chatWith(OUTSIDER);
        waitUntil("the history", bubbles(chat, "First"), 5000);
        waitUntil("the badge recounted", badge(main, 1), 5000);

        // A message that arrives while the chat is open is added as a new bubble after the earlier
        // one.
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "Second");
        waitUntil("the new bubble", bubbles(chat, "First", "Second"), 10000);
    }

    @Test
    public void theSupportThreadShowsTheAnnouncements() throws Exception {
        final MainActivity main = mainWithNumber();
        OpenMessenger.pullOpenMessages();
        RecyclerView threads = threads(main);
        waitUntil("the support thread", rows(threads, 1), 10000);
        View row = row(threads, main.getString(R.string.call_support));
        // The support thread starts unread, with its tip background set.
        assertNotNull(row.findViewById(R.id.message_tip).getBackground());

        clickRow(row);
        ChatActivity chat = (ChatActivity) followStarted();
        waitUntil("the announcements", bubbles(chat, WELCOME, PICTURES), 5000);
        // After the chat is finished and main is resumed, the unread tip must clear. The condition
        // looks up the first row again on each check, because the row may be rebound.
        chat.finish();
        resume(main);
        waitUntil("read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads(main).getChildAt(0).findViewById(R.id.message_tip).getBackground() == null;
            }
        }, 5000);
    }

    // ---------------------------------------------------------------- job 12

    @Test
    public void recipientsComeFromSuggestionsTheTypedNumberAndThePicker() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        appContacts(AMY, ME, "Alice Smith", BOB, "Carol Jones", OUTSIDER);
        ChatActivity chat = start(ChatActivity.class);
        EditText to = (EditText) chat.findViewById(R.id.chat_edit);
        RecyclerView suggestions = (RecyclerView) chat.findViewById(R.id.chat_search);
        // Suggestions only match once the chat has loaded the contacts. Picking one writes the
        // name followed by ", " and hides the list.
        waitUntil("the contacts", suggested(chat, "Ali", "Alice Smith"), 5000);
        clickRow(suggestions, "Alice Smith");
        assertEquals("Alice Smith, ", to.getText().toString());
        assertEquals(View.GONE, suggestions.getVisibility());

        // Five typed digits give no suggestion, and the sixth gives a suggestion for the typed
        // number, shown as "+1 23456". Picking it adds it like a contact.
        to.append("12345");
        idle();
        assertEquals(0, suggestions.getAdapter().getItemCount());
        to.append("6");
        idle();
        clickRow(suggestions, "+1 23456");
        assertEquals("Alice Smith, +1 23456, ", to.getText().toString());
        // Deleting only the trailing space removes the whole last recipient, "+1 23456, ", and
        // leaves the one before it.
        to.getText().delete(to.length() - 1, to.length());
        idle();
        assertEquals("Alice Smith, ", to.getText().toString());

        // The add button starts the picker for a result with request code 1001 and "isShowGroup"
        // true. Its intent is replayed into AddGroupActivity so a real choice can be returned.
        chat.findViewById(R.id.chat_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("isShowGroup", false));
        final AddGroupActivity picker = start(AddGroupActivity.class, pick.intent);
        final RecyclerView people = (RecyclerView) picker.findViewById(R.id.recyclerview);
        waitUntil("the picker's list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getAdapter() != null && people.getChildCount() > 0;
            }
        }, 5000);
        clickRow(people, "Carol Jones");
        shadowOf(picker).clickMenuItem(R.id.contact_done);
        // The picker's result is handed to the chat, which appends the chosen name after the
        // recipients already in the field.
        returnResult(chat, picker);
        assertEquals("Alice Smith, Carol Jones, ", to.getText().toString());
    }

    // ---------------------------------------------------------------- job 13

    @Test
    public void aTextIsSentAndUsesOneMessageOfThePackage() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        bobHasANumber();
        ChatActivity chat = chatWith(BOB);
        // BOB has a number here, so the text reaches the backend with "to" and "body", makes one
        // bubble, and shows the success toast.
        send(chat, "Send me the code");
        waitUntil("sent", settled(chat, false), 5000);

        assertEquals(java.util.Arrays.asList("Send me the code"), bubbleTexts(chat));
        assertEquals(chat.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        JSONObject delivered = backend().getJSONArray("messages").getJSONObject(0);
        assertEquals(BOB, delivered.getString("to"));
        assertEquals("Send me the code", delivered.getString("body"));
        // The backend's message allowance for ME reads 299 after this one text, and the condition
        // waits for the app's stored number info to show the same count.
        assertEquals(299, backend().getJSONObject("numbers").getJSONObject(ME).getInt("package_messages"));
        waitUntil("the local quota", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return numberInfo(ME).getLeftMessages() == 299;
            }
        }, 5000);
    }

    @Test
    public void nothingIsSentWithoutARecipientOrANumber() throws Exception {
        signedInWithNumber(AMY, "secret1", null);
        ChatActivity compose = start(ChatActivity.class);
        // With no recipient the send does nothing visible, and the text stays in the input field.
        send(compose, "Hello");
        assertEquals("Hello", ((EditText) compose.findViewById(R.id.chatkit_input_text)).getText().toString());

        // With a recipient but no number of one's own, the send shows a toast, adds no bubble and
        // stores nothing under the placeholder number.
        ChatActivity chat = chatWith(BOB);
        send(chat, "Hello");
        waitUntil("the toast", toast("No 2Call Number yet. Please buy one first."), 5000);
        assertEquals(0, bubbles(chat).getAdapter().getItemCount());
        assertEquals(0, messages("+09999999999").size());
    }

    @Test
    public void theLocalQuotaRefusesTextsAndPictures() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        // Both allowances are zeroed in the backend, and resync brings them into the app, so the
        // app refuses by itself. Each refusal has its own toast, no bubble is made, and the
        // backend never gets a "messages" key.
        setQuota("package_messages", 0);
        setQuota("package_images", 0);
        resync();
        ChatActivity chat = chatWith(BOB);
        send(chat, "Hello");
        waitUntil("the SMS toast", toast(chat.getString(R.string.sms_package_not_enough)), 5000);

        pick(chat, picture());
        waitUntil("the picture toast", toast(chat.getString(R.string.image_package_not_enough)), 5000);
        assertEquals(0, bubbles(chat).getAdapter().getItemCount());
        assertFalse(backend().has("messages"));
    }

    @Test
    public void theBackendsRefusalsMarkTheTextFailed() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        bobHasANumber();
        // Four refusals are checked in turn: BOB has blocked texts from ME, another outside number
        // needs coins AMY lacks, ME owned by another account fails the send, and a zero allowance
        // is refused. Each must leave a new failed bubble and its own toast.
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // The block entry names BOB's account and number, ME as the blocked incoming
                // number, and the SMS flag.
                state.put("blackList", new JSONArray().put(new JSONObject().put("email", "bob@example.com")
                        .put("number", BOB).put("blocked_incomming", ME).put("block_sms", true)));
            }
        });
        assertRefused(chatWith(BOB), R.string.blocked_by_him_her);
        assertRefused(chatWith("+447700900123"), R.string.youdonthaveenougncoins);
        ChatActivity chat = chatWith(OUTSIDER);
        // The owner change is made after the chat has opened, so only the send itself meets it.
        setOwner("someone@example.com");
        assertRefused(chat, R.string.send_failed);
        setOwner(AMY);
        setQuota("package_messages", 0);
        assertRefused(chat, R.string.sms_package_not_enough);
    }

    // ---------------------------------------------------------------- jobs 14 and 15, B3

    @Test
    public void aPictureIsUploadedWithProgressAndSentAsMms() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        bobHasANumber();
        ChatActivity chat = chatWith(BOB);
        // A file stored as a picture whose bytes are not one is dropped before any bubble is made.
        pick(chat, media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "notes.jpg", "no picture".getBytes()));
        settle();
        assertEquals(0, bubbles(chat).getAdapter().getItemCount()); // a file that is no picture is not sent
        // Recording starts only after the dropped file, so only the real picture's updates are
        // listed.
        List<Integer> shown = shownProgress(chat);
        pick(chat, picture());
        waitUntil("sent", settled(chat, false), 5000);

        // the bubble shows the share of the picture stored so far: it grows part by part to 100
        assertEquals(shown.toString(), 0, (int) shown.get(0));
        assertEquals(shown.toString(), 100, (int) shown.get(shown.size() - 1));
        // Starting at 0 and ending at 100 with each rise under 25 needs at least five rises, e.g.
        // 0, 20, 40, 60, 80, 100. No step may go down.
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1) && shown.get(i) - shown.get(i - 1) < 25);
        }

        // The sent picture shows in its bubble. The backend copy is flagged mms with the upload
        // URL as body, and that upload decodes at the picked picture's 640-pixel width.
        assertNotNull(((android.widget.ImageView) bubble(chat).findViewById(R.id.chatkit_image)).getDrawable());
        JSONObject mms = backend().getJSONArray("messages").getJSONObject(0);
        assertTrue(mms.getBoolean("mms"));
        byte[] uploaded = com.renravio.call.NumberService.PhoneNumbersUtil.dataWithContentsOfURL(mms.getString("body"));
        assertEquals(640, android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        // One picture takes one from the picture allowance in the backend, 29 left, and then in
        // the app's number info.
        assertEquals(29, backend().getJSONObject("numbers").getJSONObject(ME).getInt("package_images"));
        waitUntil("the local quota", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return numberInfo(ME).getLeftImages() == 29;
            }
        }, 5000);
    }

    @Test
    public void aVideoIsUploadedAndSent() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        bobHasANumber();
        ChatActivity chat = chatWith(BOB);
        // video(7000) gives the clip a 7000 ms length. It is sent as longitude 7, whole seconds,
        // with type 3, and the upload named in "vicinity" holds the picked bytes "movie".
        pick(chat, video(7000));
        waitUntil("sent", settled(chat, false), 5000);

        assertEquals(View.VISIBLE, bubble(chat).findViewById(R.id.chatkit_video).getVisibility());
        JSONObject sent = backend().getJSONArray("messages").getJSONObject(0);
        // Type 3 is the value the incoming video messages below also carry.
        assertEquals(3, sent.getInt("type"));
        assertEquals(7, sent.getInt("longitude"));
        assertEquals("movie", new String(com.renravio.call.NumberService.PhoneNumbersUtil.dataWithContentsOfURL(sent.getString("vicinity"))));
    }

    // ---------------------------------------------------------------- job 16

    @Test
    public void aFailedTextIsSentAgainOnRetry() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        // The number belongs to another account at first, so the first send fails and shows the
        // retry button.
        setOwner("someone@example.com");
        ChatActivity chat = chatWith(OUTSIDER);
        send(chat, "Hello");
        waitUntil("failed", settled(chat, true), 5000);

        // With the owner restored, the retry sends the same text.
        setOwner(AMY);
        bubble(chat).findViewById(R.id.faildbtn).performClick();
        waitUntil("sent", settled(chat, false), 5000);
        // Only one bill is recorded under ME, so the failed first attempt was not billed.
        assertEquals(1, backend().getJSONObject("bills").getJSONArray(ME).length());
    }

    @Test
    public void aVideoThatFailedToDownloadIsDownloadedAgainAndPlays() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        // Both videos share one thumbnail. The first gets a real upload and longitude 5, so its
        // bubble reads "Play 0:05"; the second keeps 7, "Play 0:07".
        String thumb = upload("1.jpg", jpeg(32, 24));
        // Swapping the file name in the thumbnail's URL gives a URL where nothing is stored yet,
        // so the second download fails until the file is written.
        String videoUrl = thumb.replace("/1.jpg", "/1.mp4");
        incoming(video("video1", thumb, upload("1.mp4", "an earlier video".getBytes())).put("longitude", 5),
                video("video2", thumb, videoUrl));
        final ChatActivity chat = chatWith(BOB);
        waitUntil("the videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bubbles(chat).getChildCount() == 2;
            }
        }, 10000);
        // The thumbnail shows in the video frame before any download.
        assertNotNull(((android.widget.ImageView) bubble(chat).findViewById(R.id.chatkit_video_frame)).getDrawable());
        row(bubbles(chat), "Play 0:05").findViewById(R.id.videoPlay).performClick();
        waitUntil("the earlier video", downloaded(chat, "Play 0:05", false), 10000);

        // the other video is not in the file store yet: only its own bubble and message are marked failed
        row(bubbles(chat), "Play 0:07").findViewById(R.id.videoPlay).performClick();
        // After the failed download only the second bubble shows the retry button, and the first
        // stays downloaded.
        settled("the failed download", downloaded(chat, "Play 0:07", true));
        assertTrue(downloaded(chat, "Play 0:05", false).call());
        // The stored state is checked per message: 0 for video1, 12 for the other.
        for (MessagingInfo message : messages(ME)) {
            assertEquals(message.getMessageObjectIdOfServer(), message.getMessageObjectIdOfServer().equals("video1") ? 0 : 12, message.getState());
        }

        // the sender's video reaches the file store: the retry downloads it into the app's folder, and it plays
        byte[] videoBytes = "a short video".getBytes();
        // The bytes are written where the file store keeps that URL, so the retry can find them.
        java.nio.file.Files.write(storedFile(videoUrl).toPath(), videoBytes);
        row(bubbles(chat), "Play 0:07").findViewById(R.id.faildbtn).performClick();
        waitUntil("the second try", downloaded(chat, "Play 0:07", false), 10000);
        // Playing starts VideoPlayActivity with a local file path in "video", and that file must
        // hold exactly the written bytes.
        row(bubbles(chat), "Play 0:07").findViewById(R.id.videoPlay).performClick();
        Activity player = followStarted();
        assertEquals(VideoPlayActivity.class, player.getClass());
        assertArrayEquals(videoBytes, java.nio.file.Files.readAllBytes(new File(player.getIntent().getStringExtra("video")).toPath()));
        // each messenger left the download scheduler when its download ended
        for (com.arialyy.aria.core.inf.AbsReceiver receiver : com.arialyy.aria.core.AriaManager.getInstance().getReceiver().values()) {
            // Each receiver still registered with the scheduler is checked by the object it
            // belongs to.
            assertFalse(receiver.obj instanceof com.renravio.call.Tools.VideoMessenger);
        }
    }

    /** A video message with its local Uri is serialized, as an intent extra is, and read back with it. */
    @Test
    public void aVideoMessageWithItsUriIsSerialized() throws Exception {
        MessagingInfo message = new MessagingInfo();
        message.setVideoLocalUri(Uri.parse("file:///sdcard/1.mp4"));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // ObjectOutputStream is the same path an intent extra's Serializable takes, so a failure
        // here would also break passing the message between activities.
        new java.io.ObjectOutputStream(bytes).writeObject(message);
        Object read = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(Uri.parse("file:///sdcard/1.mp4"), ((MessagingInfo) read).getVideoLocalUri());
    }

    // ---------------------------------------------------------------- job 17, B8 pictures

    @Test
    public void attachmentsOpenInTheirViewers() throws Exception {
        signedInWithNumber(AMY, "secret1", ME);
        // Every media source is given a 4000 ms length and no preparation delay, so the voicemail
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(4000, 0);
            }
        });
        // A pushed picture from BOB and a voicemail recording reach the chat first, and a sent
        // video follows, giving three kinds of bubble.
        incoming(new JSONObject().put("objectId", "picture1").put("type", 0).put("mms", true)
                .put("body", upload("1.jpg", jpeg(48, 32))));
        PhoneNetwork.receiveRecording(BOB, ME, true, "audio".getBytes());
        bobHasANumber();
        final ChatActivity chat = chatWith(BOB);
        waitUntil("the picture and the voicemail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bubbles(chat).getChildCount() == 2;
            }
        }, 10000);
        pick(chat, video(7000));
        waitUntil("the video sent", settled(chat, false), 10000);

        // bubbleShowing finds a bubble by which part is visible. The picture opens
        // MessagePhotoActivity at its 48-pixel width.
        bubbleShowing(chat, R.id.chatkit_image).performClick();
        MessagePhotoActivity photo = (MessagePhotoActivity) followStarted();
        assertEquals(48, ((android.widget.ImageView) photo.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());

        // The video's play button opens VideoPlayActivity on a local file that holds the picked
        // bytes.
        bubbleShowing(chat, R.id.chatkit_video).findViewById(R.id.videoPlay).performClick();
        Activity player = followStarted();
        assertEquals(VideoPlayActivity.class, player.getClass());
        assertEquals("movie", new String(java.nio.file.Files.readAllBytes(new File(player.getIntent().getStringExtra("video")).toPath())));

        // The voicemail text view shares its id with the part that bubbleShowing searches for, so
        // the same id finds both bubble and view.
        TextView voicemail = (TextView) bubbleShowing(chat, R.id.voice_bubble).findViewById(R.id.voice_bubble);
        voicemail.performClick();
        idle();
        assertTrue(com.renravio.call.Tools.AudioPlayer.sharePlayer().isPlay());
        // The view is looked up again after the click because the bubble is redrawn. While the
        // shared player plays, its text starts with "Pause voicemail".
        voicemail = (TextView) bubbleShowing(chat, R.id.voice_bubble).findViewById(R.id.voice_bubble);
        assertTrue(voicemail.getText().toString(), voicemail.getText().toString().startsWith("Pause voicemail"));
    }

    // ---------------------------------------------------------------- job 18

    @Test
    public void aLockedVerificationCodeIsUnlockedWithCoins() throws Exception {
        MainActivity main = mainWithNumber();
        // A body that isVerifyCode accepts shows in the list as the "click to view" text and in
        // the chat as a locked bubble.
        PhoneNetwork.receiveMessage(OUTSIDER, ME, "Your WhatsApp code is 123-456");
        RecyclerView threads = threads(main);
        waitUntil("the thread", rows(threads, 1), 10000);
        assertTrue(texts(threads.getChildAt(0)).contains(main.getString(R.string.click_to_view)));
        clickRow(threads.getChildAt(0));
        final ChatActivity chat = (ChatActivity) followStarted();
        waitUntil("the locked code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bubble(chat) != null && bubble(chat).findViewById(R.id.chatkit_locked).getVisibility() == View.VISIBLE;
            }
        }, 5000);

        // Tapping the locked bubble without enough coins shows the 100-coin offer, and its
        // negative button opens BuyCoinsActivity.
        bubble(chat).performClick();
        waitUntil("the offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }, 5000);
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.you_need_100_coins_to_check), shadowOf(offer).getMessage().toString());
        press(android.app.AlertDialog.BUTTON_NEGATIVE, offer);
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With 150 coins a second tap unlocks the code: 100 are charged, 50 are left, and the
        // backend's message records 100 paid.
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("users").getJSONObject(AMY).put("coin", 150);
            }
        });
        bubble(chat).performClick();
        waitUntil("the code", bubbles(chat, "Your WhatsApp code is 123-456"), 5000);
        assertEquals(50, backend().getJSONObject("users").getJSONObject(AMY).getInt("coin"));
        assertEquals(100, backend().getJSONArray("messages").getJSONObject(0).getInt("paid"));
    }

    @Test
    public void verificationCodesAreToldByAKeyOrByAllWordsOfAGroup() {
        // A message counts when it holds a key word, or when it holds every word of one group. A
        // single word of a group, as in the Maps line, is not enough.
        assertTrue(verifyCode("Your WhatsApp code is 123456"));
        assertTrue(verifyCode("Your SECURITY number: 42"));
        assertTrue(verifyCode("Please verify your account now"));
        assertTrue(verifyCode("Google verification number 42"));
        assertFalse(verifyCode("Google Maps has new places near you"));
        assertFalse(verifyCode("See you at dinner"));
    }

    // ---------------------------------------------------------------- B4

    @Test
    public void aPictureStillMissingItsDataIsFetchedAgainOnReturn() throws Exception {
        MainActivity main = mainWithNumber();
        // The picture's stored file is moved aside, so the app's fetch of its data fails while the
        // push is still reported delivered.
        String url = upload("1.jpg", jpeg(48, 32));
        File served = storedFile(url);
        File away = new File(served.getPath() + ".away");
        assertTrue(served.renameTo(away));
        incoming(new JSONObject().put("objectId", "picture1").put("type", 0).put("mms", true).put("body", url));
        waitUntil("the fetch", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return backend().getJSONArray("messages").getJSONObject(0).getBoolean("delivered");
            }
        }, 10000);
        // Half a second of idle time later the list is still empty: a picture without its data
        // gets no row.
        idleFor(500);
        RecyclerView threads = threads(main);
        assertEquals(0, threads.getAdapter().getItemCount());

        // With the file back, resuming main fetches it again, and the row shows the picture label.
        assertTrue(away.renameTo(served));
        resume(main);
        waitUntil("the picture", rows(threads, 1), 10000);
        assertTrue(texts(threads.getChildAt(0)).contains(main.getString(R.string.picture)));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity mainWithNumber() throws Exception {
        // Signs AMY in with ME as the second number and opens the main screen.
        signedInWithNumber(AMY, "secret1", ME);
        return start(MainActivity.class);
    }

    /**
     * The thread list on the main screen.
     */
    private static RecyclerView threads(Activity main) {
        return (RecyclerView) main.findViewById(R.id.message_recyclerview);
    }

    /**
     * Both counts must match, so the condition also waits for the rows to be laid out as views,
     * not only for the adapter to hold them.
     */
    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        };
    }

    /**
     * Clicks the image's parent, the row's clickable container, then idles so the work the tap
     * posts has run before the caller looks.
     */
    private void clickRow(View row) {
        ((View) row.findViewById(R.id.message_list_item_imgv).getParent()).performClick();
        idle();
    }

    /** A message arrives; its thread is opened while unread, and the user returns: the dialog shown last. */
    private AlertDialog openUnreadThread(MainActivity main, final String text) throws Exception {
        // The condition needs both the text in the list and an unread tip on the first row. Then
        // the chat is opened and main resumed, which is when the dialog may appear.
        PhoneNetwork.receiveMessage(OUTSIDER, ME, text);
        final RecyclerView threads = threads(main);
        waitUntil("the unread thread", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(threads).contains(text) && threads.getChildAt(0).findViewById(R.id.message_tip).getBackground() != null;
            }
        }, 10000);
        clickRow(threads.getChildAt(0));
        followStarted();
        resume(main);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a message with only its body set and asks the model itself, with no screen involved.
     */
    private static boolean verifyCode(String body) {
        MessagingInfo message = new MessagingInfo();
        message.setSmsContent(body);
        return message.isVerifyCode();
    }

    /**
     * Fills the chat's input field, presses send and idles so the send has started before the
     * caller checks.
     */
    private void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatkit_input_text)).setText(text);
        chat.findViewById(R.id.chatkit_send).performClick();
        idle();
    }

    /** The newest bubble's row, or null before there is one. */
    private static View bubble(ChatActivity chat) {
        // Adapter position 0 is the newest bubble, and the holder is null until a bubble is bound
        // there.
        RecyclerView.ViewHolder holder = bubbles(chat).findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static View bubbleShowing(ChatActivity chat, int part) {
        RecyclerView list = bubbles(chat);
        // Returns the first laid-out bubble whose given part is visible, whatever its adapter
        // position.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(part).getVisibility() == View.VISIBLE) {
                return list.getChildAt(i);
            }
        }
        // With no match the test fails and names the part's id.
        throw new AssertionError("no bubble shows " + part);
    }

    /** The newest bubble is done sending or downloading: failed (retry shown) or not. */
    private static Callable<Boolean> settled(final ChatActivity chat, final boolean failed) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View bubble = bubble(chat);
                // Done means the progress bar is gone. Failed also needs the retry button visible;
                // not failed needs it gone.
                return bubble != null && bubble.findViewById(R.id.chatkit_progress).getVisibility() == View.GONE
                        && bubble.findViewById(R.id.faildbtn).getVisibility() == (failed ? View.VISIBLE : View.GONE);
            }
        };
    }

    /** The video bubble showing the text is done downloading: failed (retry shown) or not. */
    private Callable<Boolean> downloaded(final ChatActivity chat, final String text, final boolean failed) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The bubble is found by its label, e.g. "Play 0:07", because the video bubbles
                // differ only there.
                View bubble = row(bubbles(chat), text);
                return bubble.findViewById(R.id.chatkit_progress).getVisibility() == View.GONE
                        && bubble.findViewById(R.id.faildbtn).getVisibility() == (failed ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Sends "Hello" and waits for a refused send, then checks the latest toast against the given
     * string.
     */
    private void assertRefused(final ChatActivity chat, int toast) throws Exception {
        // The bubble count is taken before sending, so the condition needs a new failed bubble,
        // not an older one.
        final int shown = bubbles(chat).getAdapter().getItemCount();
        send(chat, "Hello");
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return bubbles(chat).getAdapter().getItemCount() > shown && settled(chat, true).call();
            }
        }, 5000);
        assertEquals(chat.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * What the newest bubble's progress bar shows after each progress update from now on, the chat's
     * list laid out as the next frame would lay it out (the updates come faster than frames here).
     */
    private List<Integer> shownProgress(final ChatActivity chat) {
        // The list fills as broadcasts arrive; the caller reads it after the send has settled.
        final List<Integer> shown = new java.util.ArrayList<>();
        // Listens for the local broadcast named after the updating notification type, the action
        // these progress updates use.
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                RecyclerView list = bubbles(chat);
                // Measuring and laying out at the list's current size binds the newest bubble now,
                // so the bar holds the value this update set.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                // -1 records an update that arrived while the bar was hidden.
                android.widget.ProgressBar bar = (android.widget.ProgressBar) bubble(chat).findViewById(R.id.chatkit_progress);
                shown.add(bar.getVisibility() == View.VISIBLE ? bar.getProgress() : -1);
            }
        }, new android.content.IntentFilter(com.renravio.call.Tools.NotificationType.kMessageStateUpdating.name()));
        return shown;
    }

    /** Answers the chat's picker as the system picker would, with the picked item's content Uri. */
    private void pick(ChatActivity chat, Uri picked) {
        // The attach button must start an ACTION_GET_CONTENT picker for a result.
        chat.findViewById(R.id.chatkit_attach).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The result is RESULT_OK with the Uri as the intent's data, as the system picker returns
        // it.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** A file put in the MediaStore, as the camera would; its content Uri. */
    private Uri media(Uri collection, String name, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The provider assigns the item a file path, and dataPath reads it back.
        Uri item = app.getContentResolver().insert(collection, values);
        File file = new File(dataPath(item));
        // Parent folders are made first, because the assigned path may not exist yet.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), bytes);
        return item;
    }

    /**
     * The file path the MediaStore holds for an item, read from its DATA column.
     */
    private String dataPath(Uri item) {
        try (android.database.Cursor row = app.getContentResolver().query(item, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // With no row, moveToFirst returns false and getString throws. Try-with-resources
            // closes the cursor either way.
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /**
     * A 640 by 480 photo put among the MediaStore images.
     */
    private Uri picture() throws Exception {
        return media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.jpg", jpeg(640, 480));
    }

    /** A video in the MediaStore, with the length and first frame the platform's decoder would read from it. */
    private Uri video(int millis) throws Exception {
        Uri item = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "movie".getBytes());
        // Both entries are keyed by the item's file path: the length as a millisecond string and a
        // 32 by 24 frame at time 1.
        ShadowMediaMetadataRetriever.addMetadata(dataPath(item), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addFrame(dataPath(item), 1, android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888));
        return item;
    }

    /**
     * Builds a JPEG of the given size, quality 90, from random opaque colours.
     */
    private static byte[] jpeg(int width, int height) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        // noise, so the file grows with the picture as a photo's does
        int[] pixels = new int[width * height];
        // Seeded with the width, so the same size gives the same bytes on every run.
        java.util.Random random = new java.util.Random(width);
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is forced to fully opaque, and a random 24-bit colour fills the rest.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Stores a file in the backend's file store, as another user's upload; its https URL. */
    private String upload(String name, byte[] bytes) {
        final MLFile file = new MLFile(name, bytes);
        // The callback ignores the outcome.
        MLFileManager.saveInBackground(file, new SaveCallback() {
            @Override
            public void done(MLException e) {
            }
        }, null);
        idle();
        return "https://" + file.getUrl();
    }

    /** Messages Bob's app sent to my number earlier, then the push telling the app of them. */
    private void incoming(final JSONObject... messages) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // The array is made on first use, so earlier messages in the backend are kept.
                if (!state.has("messages")) {
                    state.put("messages", new JSONArray());
                }
                // put changes each passed object in place, so the caller's objects also end up
                // from BOB to ME, undelivered and unpaid.
                for (JSONObject message : messages) {
                    state.getJSONArray("messages").put(message.put("from", BOB).put("to", ME)
                            .put("createdAt", "2024-05-01T10:00:00.000+0000").put("delivered", false).put("paid", 0));
                }
            }
        });
        // The push is limited to this package and has type "message", which leads the app to fetch
        // the new messages.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", "message"));
        idle();
    }

    /**
     * A pushed video message: thumbnail URL in "name", video URL in "vicinity", an empty body, not
     * mms, and a length of 7 that a caller may overwrite, as one test does with 5.
     */
    private static JSONObject video(String id, String thumbUrl, String videoUrl) throws Exception {
        return new JSONObject().put("objectId", id).put("type", 3).put("mms", false).put("body", "")
                .put("name", thumbUrl).put("vicinity", videoUrl).put("longitude", 7);
    }

    /**
     * Registers BOB as a number owned by another account, so texts to BOB go to a registered
     * number.
     */
    private void bobHasANumber() throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("numbers").put(BOB, new JSONObject().put("number", BOB)
                        .put("objectId", "num15550000002").put("owner", "bob@example.com"));
            }
        });
    }

    /**
     * Overwrites one allowance field on ME's entry in the backend.
     */
    private void setQuota(final String quota, final int left) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("numbers").getJSONObject(ME).put(quota, left);
            }
        });
    }

    /**
     * Overwrites the owning account of ME's number in the backend.
     */
    private void setOwner(final String owner) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("numbers").getJSONObject(ME).put("owner", owner);
            }
        });
    }

    /** Types the text into the "To" field once the chat has loaded the contacts; then the suggestion shows. */
    private Callable<Boolean> suggested(final ChatActivity chat, final String typed, final String name) throws Exception {
        // Waits until the contact loader returns a result for BOB, which shows the chat's contacts
        // are loaded.
        waitUntil("the contacts loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactLoader.sharedLoader().allContactForNumber(BOB, chat) != null;
            }
        }, 5000);
        ((EditText) chat.findViewById(R.id.chat_edit)).append(typed);
        // Checked against the visible texts of the suggestion list.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(chat.findViewById(R.id.chat_search)).contains(name);
            }
        };
    }

    /**
     * Opens a chat whose contact carries only the given number, in the "contact" extra.
     */
    private ChatActivity chatWith(String number) throws Exception {
        ContactInsideApp contact = new ContactInsideApp();
        contact.setContactPhonenumber(number);
        return start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("contact", contact));
    }

    /**
     * The bubble list of a chat.
     */
    private static RecyclerView bubbles(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.messagesList);
    }

    /** The texts of the text bubbles, oldest first (top to bottom). */
    private static List<String> bubbleTexts(ChatActivity chat) {
        List<String> all = new java.util.ArrayList<>();
        RecyclerView list = bubbles(chat);
        // Children are walked from last to first because position 0 is the newest, which gives
        // oldest first. Bubbles whose text part is hidden, such as media, are skipped.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View bubble = list.getChildAt(i).findViewById(R.id.bubble);
            if (bubble.getVisibility() == View.VISIBLE) {
                all.add(((android.widget.TextView) bubble).getText().toString());
            }
        }
        return all;
    }

    /** The chat shows exactly these text bubbles, oldest first. */
    private static Callable<Boolean> bubbles(final ChatActivity chat, final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Order and count both matter: an extra bubble fails the match.
                return bubbleTexts(chat).equals(java.util.Arrays.asList(texts));
            }
        };
    }

    /**
     * The condition that the message badge shows the given count.
     */
    private static Callable<Boolean> badge(final Activity main, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messageBadge(main) == count;
            }
        };
    }

    /**
     * Reads the first QBadgeView found depth-first in the window. A hidden badge reads 0, and a
     * window with no badge throws IndexOutOfBoundsException.
     */
    private static int messageBadge(Activity main) {
        List<QBadgeView> badges = new java.util.ArrayList<>();
        collectBadges(main.getWindow().getDecorView(), badges);
        QBadgeView badge = badges.get(0);
        // The visible text is parsed as a whole number, so a badge text that is not a number
        // throws.
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    private static void collectBadges(View view, List<QBadgeView> badges) {
        // A QBadgeView is collected without searching inside it, and any other view group is
        // searched child by child in order.
        if (view instanceof QBadgeView) {
            badges.add((QBadgeView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBadges(((ViewGroup) view).getChildAt(i), badges);
            }
        }
    }

    private Callable<Boolean> stored(final String number, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Counts the messages stored under the number each time it is called, so the
                // condition follows later changes.
                return messages(number).size() == count;
            }
        };
    }
}
