package com.jalrifen.formessenger.messages;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.emoji.RecentEmojis;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.chats.body.ChatBodyFragment;
import com.jalrifen.formessenger.messages.ui.main.MainActivity;
import com.jalrifen.formessenger.messages.ui.showimage.ShowGalleryActivity;
import com.jalrifen.formessenger.messages.util.DateFormatter;
import com.jalrifen.formessenger.messages.views.ChatView;
import com.klinker.android.send_message.Transaction;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String NUMBER = "5551234";
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000; tests use it to place messages on day
     * boundaries.
     */
    private static final long DAY = 86_400_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default Realm instance of the test thread; all seeds and assertions go through it.
     */
    private Realm realm;
    private ActivityController<MainActivity> controller;
    private ChatBodyFragment fragment;

    /** The app keeps the phone's SIM list and its send settings for the life of the process. */
    @After
    public void forgetTheSims() throws Exception {
        // The private field is reached by reflection and set to an empty list, and the send
        // settings are nulled, so no test sees another test's SIMs.
        Field sims = MessageRepository.class.getDeclaredField("cachedSubscriptions");
        sims.setAccessible(true);
        sims.set(MessageRepository.getInstance(), Collections.emptyList());
        Transaction.settings = null;
    }

    @Before
    public void setUp() throws Exception {
        // Called before each test as well as after it, so the first test of a run also starts
        // without cached SIMs.
        forgetTheSims();
        Phone.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        realm = Realm.getDefaultInstance();
        // Thread 7 at NUMBER, dated day 10; every helper and query below assumes this thread id.
        RealmRepository.Companion.insertConversation(
                new ConversationModel(1, 7, "Ann", "hi", NUMBER, null, 10 * DAY, 0, 0, false, false), realm);
    }

    /**
     * Saves a message in Realm only. The type follows Android's SMS type codes as the tests use
     * them: 1 received, 2 sent, 4 sending, 5 failed.
     */
    private MessageChatModel message(long id, String body, long date, int subId, int type) {
        MessageChatModel message = new MessageChatModel(id, 7, body, "sms", date, null, 0, null, subId, type, null);
        RealmRepository.Companion.insertMessage(message, realm);
        return message;
    }

    /** A message in the phone's store and in the app's, under the same id. */
    private long stored(String body, int type) {
        ContentValues values = new ContentValues();
        values.put("address", NUMBER);
        values.put("body", body);
        values.put("thread_id", 7);
        values.put("type", type);
        // The provider's new row id becomes the Realm id, so delete tests can look up the same
        // message in both stores.
        long id = ContentUris.parseId(context.getContentResolver().insert(Uri.parse("content://sms"), values));
        message(id, body, DAY, 1, type);
        return id;
    }

    private void open() {
        // setup() runs create through resume, and the window is given focus before the fragment
        // replaces what MainActivity shows.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        fragment = ChatBodyFragment.newInstance(RealmRepository.Companion.findConversation(7L, realm));
        controller.get().replaceFragment(fragment, "tag_fragment_body_chat");
        idle();
    }

    private void idle() {
        // Advances the main looper clock by two seconds, running every task posted for that span,
        // delayed ones included.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private <T extends View> T view(int id) {
        return fragment.getViewFragment().findViewById(id);
    }

    private View row(int position, int id) {
        RecyclerView list = view(R.id.recycler_view_chat);
        // Only rows laid out on screen have a view holder; for any other position this throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void type(String text) {
        ((TextView) view(R.id.edt_body_chat)).setText(text);
        // Sends through the real send button, so the text takes the same path a user's tap would.
        click(R.id.img_send_chat);
    }

    private static ShadowSmsManager sms() {
        // The shadow records the last text sent through the default SmsManager.
        return shadowOf(SmsManager.getDefault());
    }

    private MessageChatModel last() {
        // Newest message of thread 7 by date, which the tests rely on being the one just sent.
        return realm.where(MessageChatModel.class).equalTo("threadID", 7L).sort("date", Sort.DESCENDING).findFirst();
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small real JPEG of 40 by 30 pixels, so image decoders accept the file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void openingAThreadShowsItsMessagesInOrderAndMarksItRead() {
        // Inserted out of date order: ids 3, 1 and 2 carry day 2, day 1 and one minute after day
        // 1, so the list must sort them to first, same day, second day.
        message(3, "second day", 2 * DAY, 2, 2);
        message(1, "first", DAY, 1, 1);
        message(2, "same day", DAY + 60_000, 1, 1);
        open();

        RecyclerView list = view(R.id.recycler_view_chat);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("first", ((TextView) row(0, R.id.txt_body_chat)).getText().toString());
        // A received message (type 1) uses view type 1, and the sent one (type 2) uses view type
        // 0.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(2));
        // The date header shows on the first row and hides on the second, which falls on the same
        // day.
        assertEquals(View.VISIBLE, row(0, R.id.linear_date).getVisibility());
        assertEquals(View.GONE, row(1, R.id.linear_date).getVisibility());
        assertEquals(View.GONE, row(1, R.id.img_sim_chat).getVisibility());
        assertEquals(View.VISIBLE, row(2, R.id.img_sim_chat).getVisibility());
        assertEquals(View.VISIBLE, row(2, R.id.space_chat).getVisibility());
        assertEquals(context.getString(R.string.delivered), ((TextView) row(2, R.id.txt_sending)).getText().toString());
        // Opening the thread marks both the conversation and all its messages read.
        assertEquals(1, RealmRepository.Companion.findConversation(7L, realm).getRead());
        assertEquals(0, realm.where(MessageChatModel.class).equalTo("read", 0L).findAll().size());

        ConversationModel thread = RealmRepository.Companion.findConversation(7L, realm);
        // Marks the thread unread again, then sends the broadcast the incoming-message path uses,
        // and the open screen must set it read once more. thread is a live Realm object, so it
        // sees the new value after idling.
        realm.beginTransaction();
        thread.setRead(0);
        realm.commitTransaction();
        context.sendBroadcast(new Intent("ACTION_FROM_RECEIVER_MESSAGE").putExtra("KEY_THREAD_ID", 7L));
        idle();
        assertEquals(1, thread.getRead());
    }

    @Test
    public void onTheMessengerThemeASentMessageFliesUpFromTheComposeBar() {
        ChatTheme.ThemeHelper.applyTheme(ChatTheme.ThemeStyle.MESSENGER_OS, context);
        open();
        type("fly");
        // The flying copy is found as the first child of the last view added to the window's
        // decor; it keeps a rightward offset and is invisible once two seconds have run.
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        ChatView bubble = (ChatView) ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0);
        assertEquals("fly", bubble.getText().toString());
        assertTrue(bubble.getTranslationX() > 0);
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    @Test
    public void aTypedSmsIsSentShowsSendingThenSentAndAFailedOneIsResentByATap() throws Exception {
        // Type 5 is a failed SMS, so its row reads fail until it is tapped.
        long lost = stored("lost", 5);
        open();
        assertEquals(context.getString(R.string.fail), ((TextView) row(0, R.id.txt_sending)).getText().toString());
        // A tap resends the body through SmsManager and removes the failed row from Realm.
        row(0, R.id.txt_body_chat).performClick();
        idle();
        assertEquals("lost", sms().getLastSentTextMessageParams().getText());
        assertNull(realm.where(MessageChatModel.class).equalTo("id", lost).findFirst());

        type("hello");
        assertEquals("hello", sms().getLastSentTextMessageParams().getText());
        assertEquals(NUMBER, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("", ((TextView) view(R.id.edt_body_chat)).getText().toString());
        // Type 4 marks the new message as still sending.
        assertEquals(4, last().getType());
        RecyclerView list = view(R.id.recycler_view_chat);
        assertEquals(context.getString(R.string.sending),
                ((TextView) row(list.getAdapter().getItemCount() - 1, R.id.txt_sending)).getText().toString());

        // Fires the sent PendingIntent with RESULT_OK as the radio would, which moves the message
        // to type 2.
        sms().getLastSentTextMessageParams().getSentIntent().send(context, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, last().getType());
    }

    @Test
    public void aTapOnAMessageWithNoTypeShowsItsTimeAndALongPressDoesNotResend() {
        // Passes null where the other inserts give sms or a MIME type, and dates the message one
        // minute before DAY, so it sorts above the failed one stored at DAY.
        RealmRepository.Companion.insertMessage(new MessageChatModel(1, 7, "plain", null, DAY - 60_000, null, 1, null, 1, 1, null), realm);
        stored("lost", 5);
        open();
        row(0, R.id.txt_body_chat).performClick();
        assertEquals(View.VISIBLE, row(0, R.id.txt_chat_time).getVisibility());

        // Clears the record, so the null check below proves the long press sent nothing.
        sms().clearLastSentTextMessageParams();
        View failed = row(1, R.id.txt_body_chat);
        long down = SystemClock.uptimeMillis();
        // Down and up are sent by hand with a two-second idle between them, long enough for the
        // long-press timeout to fire before the finger lifts.
        failed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        failed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void readingTheLastUnreadThreadClearsTheStoredUnreadCount() {
        // A stored count of 1 stands for thread 7 being the only unread thread, and opening it
        // must bring the count to 0.
        AppPreferences.Companion.getInstance().putInt("count_not_read", 1);
        open();
        assertEquals(0, AppPreferences.Companion.getInstance().getInt("count_not_read", 0));
    }

    /** A recording stopped at once: the recorder has no data, so its stop fails. */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        /**
         * Counts release calls; it is static because Robolectric creates the shadow, and the test
         * resets it.
         */
        static int released;

        @Implementation protected void stop() { throw new RuntimeException("stop failed"); }
        @Implementation protected void release() { released++; super.release(); }
    }

    @Test
    @Config(shadows = EmptyRecorder.class)
    public void aRecordingStoppedAtOnceStillReleasesTheMicrophone() {
        EmptyRecorder.released = 0;
        open();
        // Opens the record panel, then starts recording and stops at once; the stop throws, yet
        // release must run exactly once.
        click(R.id.img_tab_record);
        click(R.id.txt_record);
        click(R.id.txt_record);
        assertEquals(1, EmptyRecorder.released);
    }

    @Test
    public void aGalleryPhotoACameraPhotoAndAVoiceRecordingAreSentAsMms() throws Exception {
        File photo = new File(context.getFilesDir(), "gallery.jpg");
        write(photo);
        // Registers the one-picture provider under the media authority, so the gallery tab finds
        // the file written above.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.path = photo.getPath();
        open();

        click(R.id.img_tab_photo);
        RecyclerView gallery = view(R.id.recycler_view_gallery);
        // The gallery loads through background loaders, so the test waits for it rather than
        // relying on one idle.
        await(() -> gallery.getAdapter().getItemCount() > 0);
        assertEquals(1, gallery.getAdapter().getItemCount());
        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(R.id.txt_send_photo);
        await(() -> mmsCount() == 1);
        assertEquals(1, mmsCount());

        click(R.id.img_tab_camera);
        // The camera tab starts ACTION_IMAGE_CAPTURE for a result with an output Uri; the test
        // writes the photo there itself before handing back RESULT_OK, as a camera app would.
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        write(new File(((Uri) capture.getParcelableExtra("output")).getPath()));
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        await(() -> mmsCount() == 2);
        assertEquals(2, mmsCount());

        click(R.id.img_tab_record);
        assertEquals(View.VISIBLE, view(R.id.linear_record).getVisibility());
        click(R.id.txt_record);
        // Three bytes are written at the recording path between start and stop, so a non-empty
        // file is there when recording stops.
        File recording = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + context.getPackageName() + "/record_mms/SMS_Record.wav");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{1, 2, 3});
        }
        click(R.id.txt_record);
        assertEquals(View.VISIBLE, view(R.id.txt_send_void).getVisibility());
        click(R.id.txt_send_void);
        await(() -> mmsCount() == 3);
        assertEquals(3, mmsCount());
        assertEquals(View.GONE, view(R.id.linear_record).getVisibility());
    }

    /** Lets the main looper and the background loaders (RxJava, Glide) run until done or 5 s. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of a two-second looper idle and a 50 ms real sleep, and the
        // sleeps give background threads wall time. It never fails by itself, so the assert after
        // each call is what reports a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    private int mmsCount() {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms"), null, "thread_id=7", null, null)) {
            return cursor.getCount();
        }
    }

    /** The device's image gallery: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Path of the file returned for every query, set by the test before the screen opens.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query yields the same single row,
            // with the file path and a modified time of 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_modified"});
            cursor.addRow(new Object[]{path, 1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aTappedEmojiGoesIntoTheTextAndTheRecentPageWhichSurvivesARestart() {
        open();
        click(R.id.img_emoji);
        assertEquals(View.VISIBLE, view(R.id.rl_emoji).getVisibility());
        RecyclerView smileys = view(R.id.vp_emoji).findViewWithTag("smileys");
        // The first smiley goes into the compose field, and backspace then removes it whole,
        // leaving the field empty.
        smileys.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("\uD83D\uDE00", ((TextView) view(R.id.edt_body_chat)).getText().toString());
        click(R.id.iv_backspace);
        assertEquals("", ((TextView) view(R.id.edt_body_chat)).getText().toString());

        // Destroys the screen and clears the in-memory list, so after reopening the recent page
        // can only come from what was saved.
        controller.pause().stop().destroy();
        RecentEmojis.recentEmojis.clear();
        open();
        click(R.id.img_emoji);
        assertEquals("\uD83D\uDE00", RecentEmojis.getRecentEmojis().get(0));
        RecyclerView recent = view(R.id.vp_emoji).findViewWithTag(context.getString(R.string.emoji_recent));
        assertEquals(RecentEmojis.getRecentEmojis().size(), recent.getAdapter().getItemCount());
    }

    @Test
    public void onATwoSimPhoneTheChosenSimIsKeptAndSendsTheMessage() {
        // Two subscriptions: id 1 in slot 0 and id 2 in slot 1. Picking the second SIM stores its
        // slot index 1, while the message goes out through subscription 2 and is saved with subID
        // 2.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()));
        open();
        assertEquals(View.VISIBLE, view(R.id.img_sim_body).getVisibility());

        click(R.id.img_sim_body);
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_sim_2).performClick();
        assertEquals(1, AppPreferences.Companion.getInstance().getInt("key_select_sim", 0));
        type("via sim 2");
        assertEquals("via sim 2", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams().getText());
        assertEquals(2, last().getSubID());
    }

    @Test
    public void aLongPressedMessageIsCopiedDeletedFromBothStoresOrDetailed() {
        long id = stored("keep me", 1);
        open();

        // A new long press opens the reaction dialog for each action tried.
        row(0, R.id.txt_body_chat).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_copy).performClick();
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals("keep me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(0, R.id.txt_body_chat).performLongClick();
        idle();
        Dialog reaction = ShadowDialog.getLatestDialog();
        reaction.findViewById(R.id.linear_more).performClick();
        idle();
        // More opens a second dialog, checked only as being a different one from the reaction
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() != reaction);

        row(0, R.id.txt_body_chat).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_delete).performClick();
        idle();
        assertNull(realm.where(MessageChatModel.class).equalTo("id", id).findFirst());
        // The delete must reach the phone's store as well, so the SMS row with that id is gone
        // too.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, "_id=" + id, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void deletingAVoiceMmsLeavesTheSmsWithTheSameIdInPlace() {
        long id = stored("keep me", 1);
        ContentValues mms = new ContentValues();
        mms.put("thread_id", 7);
        // The mms row is asserted to get the same id as the sms row, so only the message kind can
        // tell the two apart.
        assertEquals(id, ContentUris.parseId(context.getContentResolver().insert(Uri.parse("content://mms/inbox"), mms)));
        // A voice message with audio/3gpp at day 2, so it is row 1, below the SMS.
        RealmRepository.Companion.insertMessage(new MessageChatModel(id, 7, null, "audio/3gpp", 2 * DAY, "file:///a.3gp", 1, null, 1, 1, null), realm);
        open();

        row(1, R.id.txt_body_chat).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_delete).performClick();
        idle();
        assertEquals(0, mmsCount());
        assertEquals(1, ((RecyclerView) view(R.id.recycler_view_chat)).getAdapter().getItemCount());
        assertEquals("keep me", realm.where(MessageChatModel.class).equalTo("id", id).findFirst().getBody());
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, "_id=" + id, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void aTappedImageOpensTheThreadsImagesAndSharesOne() {
        RealmRepository.Companion.insertMessage(new MessageChatModel(1, 7, null, "image/jpeg", DAY, "file:///a.jpg", 1, null, 1, 1, null), realm);
        RealmRepository.Companion.insertMessage(new MessageChatModel(2, 7, null, "image/png", 2 * DAY, "file:///b.png", 1, null, 1, 1, null), realm);
        open();
        // Row 1 is the second image, and the started intent carries its id 2.
        row(1, R.id.img_photo_mms).performClick();
        Intent show = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(2L, show.getLongExtra("key_sms_id", 0));

        // The gallery is built from that intent and opens on the tapped image, page 1, titled with
        // its date.
        ShowGalleryActivity gallery = Robolectric.buildActivity(ShowGalleryActivity.class, show).setup().get();
        ViewPager2 pager = gallery.findViewById(R.id.view_pager_2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(DateFormatter.Companion.formatMonthDayTime(2 * DAY),
                ((TextView) gallery.findViewById(R.id.txt_sub_title)).getText().toString());
        pager.setCurrentItem(0, false);
        gallery.findViewById(R.id.img_more_share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND in a chooser, and the inner intent streams the image at
        // page 0.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file:///a.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theHeaderDialsTheNumberAndOpensTheThreadDetails() {
        open();
        click(R.id.img_call);
        Intent dial = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + NUMBER, dial.getDataString());

        click(R.id.img_info);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_detail"));
    }

    @Test
    public void theContactInfoRowOfASavedContactOpensTheContact() {
        ContentValues contact = new ContentValues();
        // A saved contact whose number is NUMBER, so the detail screen treats the thread as a
        // known contact.
        contact.put("display_name", "Ann");
        contact.put("data1", NUMBER);
        long contactId = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact));
        open();
        click(R.id.img_info);
        controller.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_detail").getView().findViewById(R.id.linear_info).performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The edit intent must point at the contact's lookup URI, and the assertion expects its
        // key to be key plus the contact id.
        assertEquals(ContactsContract.Contacts.getLookupUri(contactId, "key" + contactId), edit.getData());
    }
}
