/*
 * Exercises the app's phone-facing code without the activity: importing provider threads into
 * Realm, sending SMS and MMS and applying their sent results, receiving SMS and MMS broadcasts,
 * replying from a notification, reading attachments, loading ringtones and gallery images, and ad
 * callbacks. Outgoing traffic is read back from ShadowSmsManager and notifications from the shadow
 * NotificationManager. Broadcasts are delivered by hand and the main looper idled so receivers
 * have run before each assert. setUp makes this app the default SMS package, which the incoming
 * path checks, and tearDown undoes the Rx hook.
 */
package com.jalrifen.formessenger.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.ProgressBar;

import com.android.internal.telephony.GsmAlphabet;
import com.bumptech.glide.request.animation.NoAnimation;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.jalrifen.formessenger.messages.ads.AdManager;
import com.jalrifen.formessenger.messages.data.ImagePathLoader;
import com.jalrifen.formessenger.messages.data.RingtoneLoader;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.GalleryModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.model.SoundModel;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.ui.chats.sender.MessageSender;
import com.jalrifen.formessenger.messages.ui.main.ConversationLoader;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Opened once per test instance on the test thread. Managed objects read through it show later
     * writes, so asserts such as sent.getType() after deliver see the new value without a second
     * query.
     */
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * Records the parameters of the last text sent, MMS sent and MMS download, including the
     * PendingIntents that deliver uses.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        Phone.register();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Incoming messages are only stored when this app is the default SMS package; the incoming
        // test switches it away to check the refusal.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
    }

    @After
    public void tearDown() {
        // Undoes setUp's io scheduler override so other test classes get the normal schedulers
        // back.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a PendingIntent's broadcast with the result code the system gives it. */
    private void deliver(PendingIntent intent, int resultCode) {
        // getSavedIntent gives the intent the PendingIntent wraps. Sending it as an ordered
        // broadcast with resultCode as the initial code lets the receiver read it through
        // getResultCode, as it would a radio result: RESULT_OK marks a message sent,
        // RESULT_ERROR_GENERIC_FAILURE marks it failed.
        context.sendOrderedBroadcast(shadowOf(intent).getSavedIntent(), null, null, null, resultCode, null, null);
        idle();
    }

    /**
     * Counts rows matching the selection, or every row when selection is null; the cursor is
     * closed by try-with-resources.
     */
    private int count(Uri uri, String selection) {
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /** An SMS_DELIVER broadcast of one GSM message from 5551234. */
    private void receiveSms(String body) throws Exception {
        // The fixed head sets the sender, so every call comes from the same number and lands in
        // one conversation. The body is packed as GSM 7-bit and appended to the head, and the
        // whole array is the single element of the pdus extra.
        byte[] head = {0, 4, 7, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0, 0, 0x62, 0x21, 0x51, 0x21, 0, 0, 0};
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        idle();
    }

    /**
     * Alice's contact number is formatted as +1 650-253-0000 while the sms address is 6502530000;
     * the conversation titled Alice shows the two were matched. An mms with a text/plain part is
     * put in the same thread. The import yields the sms and the mms as two messages of that
     * thread, keeps hello as the conversation body, keys the conversation by its thread id, and
     * marks the load done.
     */
    @Test
    public void importTurnsThePhoneThreadsIntoStoredConversationsAndMessages() {
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Alice");
        contact.put("data1", "+1 650-253-0000");
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        // An empty group thread first, so Alice's thread id and her recipient id differ.
        Utils.getOrCreateThreadId(context, "5550001,5550002");
        ContentValues sms = new ContentValues();
        sms.put("address", "6502530000");
        sms.put("body", "hello");
        resolver.insert(Uri.parse("content://sms/inbox"), sms);
        ContentValues mms = new ContentValues();
        mms.put("thread_id", Utils.getOrCreateThreadId(context, "6502530000"));
        mms.put("date", 1);
        Uri stored = resolver.insert(Uri.parse("content://mms/inbox"), mms);
        ContentValues part = new ContentValues();
        part.put("ct", "text/plain");
        part.put("text", "see you");
        resolver.insert(Uri.withAppendedPath(stored, "part"), part);

        // The ProgressBar is a real view, because the loader is handed one for progress; the idle
        // lets work it posted to the main thread finish before the asserts.
        new ConversationLoader().loadConversations(context, realm, new ProgressBar(context));
        idle();

        ConversationModel conversation = realm.where(ConversationModel.class).findFirst();
        assertEquals("Alice", conversation.getTitle());
        assertEquals("6502530000", conversation.getPhoneNumber());
        assertEquals("hello", conversation.getBody());
        assertEquals(conversation.getThreadID(), conversation.getId());
        assertEquals(2, realm.where(MessageChatModel.class).equalTo("threadID", conversation.getThreadID()).findAll().size());
        assertEquals(1, realm.where(MessageChatModel.class).contains("body", "see you").findAll().size());
        assertTrue(AppPreferences.getInstance().getBoolean("key_load_data_success", false));
    }

    @Test
    public void sentSmsIsStoredAndItsSentBroadcastMarksItSentOrFailed() {
        // The thread is created first, so sendSms is handed the id the provider gave for 5551234.
        long thread = Utils.getOrCreateThreadId(context, "5551234");
        long[] callback = {0};
        // sendSms passes the text to SmsManager, stores the message with type 4, sets it as the
        // conversation's body and calls back with the thread id. RESULT_OK on its sent intent
        // changes the same managed object to type 2 and adds one row to the provider's sent box.
        MessageSender.Companion.sendSms("hi", 0, "5551234", thread, context, realm, id -> {
            callback[0] = id;
            return Unit.INSTANCE;
        });
        assertEquals("hi", sms.getLastSentTextMessageParams().getText());
        assertEquals(thread, callback[0]);
        MessageChatModel sent = realm.where(MessageChatModel.class).equalTo("threadID", thread).findFirst();
        assertEquals(4, sent.getType());
        assertEquals("hi", realm.where(ConversationModel.class).equalTo("threadID", thread).findFirst().getBody());
        deliver(sms.getLastSentTextMessageParams().getSentIntent(), Activity.RESULT_OK);
        assertEquals(2, sent.getType());
        assertEquals(1, count(Uri.parse("content://sms/sent"), null));

        long group = Utils.getOrCreateThreadId(context, "5551234,5559876");
        // For the two-recipient address, one text goes to each number, so the last destination is
        // 5559876 and the thread holds two outbox rows. A failure on the last one moves one row to
        // failed and marks the Realm message with type 5.
        MessageSender.Companion.sendSms("both", 0, "5551234,5559876", group, context, realm, id -> Unit.INSTANCE);
        assertEquals("5559876", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(2, count(Uri.parse("content://sms/outbox"), "thread_id = " + group));
        deliver(sms.getLastSentTextMessageParams().getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(1, count(Uri.parse("content://sms/failed"), null));
        assertEquals(5, realm.where(MessageChatModel.class).equalTo("threadID", group).findFirst().getType());
        // Without the message uri, the first outbox row is marked sent.
        context.sendOrderedBroadcast(new Intent(context.getPackageName() + ".SMS_SENT").setPackage(context.getPackageName()),
                null, null, null, Activity.RESULT_OK, null, null);
        idle();
        assertEquals(2, count(Uri.parse("content://sms/sent"), null));
    }

    @Test
    public void incomingSmsIsStoredAndNotifiedUnlessMutedOrNotTheDefaultApp() throws Exception {
        // The first message is written to the provider inbox and to Realm as both message and
        // conversation body. Its notification uses the thread id cast to int as its id, and its
        // first action carries a voice_reply remote input. An ACTION_FROM_RECEIVER_MESSAGE
        // broadcast is also sent.
        receiveSms("hello");
        assertEquals(1, count(Uri.parse("content://sms/inbox"), "body = 'hello'"));
        ConversationModel conversation = realm.where(ConversationModel.class).findFirst();
        assertEquals("hello", conversation.getBody());
        assertEquals("hello", realm.where(MessageChatModel.class).findFirst().getBody());
        Notification notification = shadowOf(notifications).getNotification((int) conversation.getThreadID());
        assertEquals("voice_reply", notification.actions[0].getRemoteInputs()[0].getResultKey());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "ACTION_FROM_RECEIVER_MESSAGE".equals(intent.getAction())));

        realm.beginTransaction();
        // In this test, true means muted: the next message still updates the conversation body but
        // posts no notification. cancelAll beforehand makes the zero count cover only the new
        // message.
        conversation.setNotification(true);
        realm.commitTransaction();
        notifications.cancelAll();
        receiveSms("again");
        assertEquals("again", conversation.getBody());
        assertEquals(0, shadowOf(notifications).size());

        // Once another package is the default, the incoming message shows the use_default_app
        // toast and nothing is written to the provider.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("other.app");
        receiveSms("lost");
        assertEquals(context.getString(com.hal.mnger.os.R.string.use_default_app), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(Uri.parse("content://sms"), "body = 'lost'"));
    }

    @Test
    public void replyFromTheNotificationIsSentToItsThread() throws Exception {
        receiveSms("hello");
        Notification.Action reply = shadowOf(notifications).getAllNotifications().get(0).actions[0];
        Intent answer = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence("voice_reply", "on my way");
        // addResultsToIntent puts the reply under voice_reply in the fill-in intent, and send
        // merges it into the action's wrapped intent. The reply goes back to the sender's number,
        // and the thread then holds the received message and the reply.
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, text);
        reply.actionIntent.send(context, 0, answer);
        idle();
        assertEquals("on my way", sms.getLastSentTextMessageParams().getText());
        assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
        long threadId = realm.where(ConversationModel.class).findFirst().getThreadID();
        assertEquals(2, realm.where(MessageChatModel.class).equalTo("threadID", threadId).findAll().size());
    }

    @Test
    public void incomingMmsIsDownloadedStoredAndNotified() throws Exception {
        byte[] notificationInd = {(byte) 0x8C, (byte) 0x82, (byte) 0x98, 't', '1', 0, (byte) 0x8D, (byte) 0x92,
                (byte) 0x8A, (byte) 0x80, (byte) 0x8E, 1, 100, (byte) 0x88, 3, (byte) 0x81, 1, 60,
                (byte) 0x83, 'h', 't', 't', 'p', ':', '/', '/', 'm', 0};
        // (Robolectric's manifest receivers match on the action only, so the push goes without its type.)
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).putExtra("data", notificationInd));
        idle();
        ShadowSmsManager.DownloadMultimediaMessageParams download = sms.getLastDownloadedMultimediaMessageParams();
        assertEquals("http://m", download.getLocationUrl());

        // What the MMS centre answers: a retrieve-conf (message type 0x84) from 5551234.
        SendReq retrieved = new SendReq();
        retrieved.setFrom(new EncodedStringValue("5551234"));
        retrieved.addTo(new EncodedStringValue("5550000"));
        retrieved.setDate(1000);
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setContentLocation("text".getBytes());
        part.setData("a photo".getBytes());
        PduBody body = new PduBody();
        body.addPart(part);
        retrieved.setBody(body);
        byte[] pdu = new PduComposer(context, retrieved).make();
        pdu[1] = (byte) 0x84;
        // The composed bytes are written to the content uri from the download request; the
        // downloaded intent's RESULT_OK then makes the app read them back. The stored body is the
        // part's text, and the notification text is the this_is_mms_message string.
        try (OutputStream out = resolver.openOutputStream(download.getContentUri())) {
            out.write(pdu);
        }
        deliver(download.getDownloadedIntent(), Activity.RESULT_OK);

        assertEquals("a photo", realm.where(MessageChatModel.class).findFirst().getBody());
        ConversationModel conversation = realm.where(ConversationModel.class).findFirst();
        Notification notification = shadowOf(notifications).getNotification((int) conversation.getThreadID());
        assertEquals(context.getString(com.hal.mnger.os.R.string.this_is_mms_message),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void sentMmsIsStoredWithItsImageAndGetsItsSentStatus() {
        long thread = Utils.getOrCreateThreadId(context, "5551234");
        Transaction transaction = new Transaction(context, Utils.getDefaultSendSettings(context));
        // MmsImageTarget is a Glide target, so calling onResourceReady with an 800x400 bitmap and
        // NoAnimation does what a finished image load would. The message is stored as image/jpeg
        // with type 4, and a RESULT_OK sent intent makes it type 2 and adds one row to the mms
        // sent box.
        new MessageSender.Companion.MmsImageTarget(new Message("", "5551234"), transaction, thread, context, realm)
                .onResourceReady(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), NoAnimation.get());
        MessageChatModel sent = realm.where(MessageChatModel.class).equalTo("threadID", thread).findFirst();
        assertEquals("image/jpeg", sent.getTypeMMS());
        assertEquals(4, sent.getType());
        deliver(sms.getLastSentMultimediaMessageParams().getSentIntent(), Activity.RESULT_OK);
        assertEquals(2, sent.getType());
        assertEquals(1, count(Uri.parse("content://mms/sent"), null));
    }

    @Test
    public void readingAnAttachmentClosesItsStream() {
        boolean[] closed = {false};
        Uri voice = Uri.parse("content://media/external/audio/media/1");
        // registerInputStream makes the resolver return this stream for the uri. Its close
        // override records the call, so the test checks that readBytes both returns all three
        // bytes and closes the stream.
        shadowOf(resolver).registerInputStream(voice, new ByteArrayInputStream(new byte[]{1, 2, 3}) {
            @Override public void close() { closed[0] = true; }
        });
        assertArrayEquals(new byte[]{1, 2, 3}, MessageSender.Companion.readBytes(voice, context));
        assertTrue(closed[0]);
    }

    @Test
    public void sentStatusesOfAnMmsAndAnSmsWithTheSameIdMarkOnlyTheirOwnMessage() {
        // The MMS photo and the SMS text end up with the same id, as the first assert checks. The
        // SMS's RESULT_OK changes only the text to 2, and the MMS's failure changes only the photo
        // to 5. The status update must therefore tell the two kinds of message apart, not go by id
        // alone.
        long thread = Utils.getOrCreateThreadId(context, "5551234");
        new MessageSender.Companion.MmsImageTarget(new Message("", "5551234"), new Transaction(context, Utils.getDefaultSendSettings(context)),
                thread, context, realm).onResourceReady(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), NoAnimation.get());
        MessageSender.Companion.sendSms("hi", 0, "5551234", thread, context, realm, id -> Unit.INSTANCE);
        MessageChatModel photo = realm.where(MessageChatModel.class).contains("typeMMS", "image").findFirst();
        MessageChatModel text = realm.where(MessageChatModel.class).contains("typeMMS", "sms").findFirst();
        assertEquals(photo.getId(), text.getId());
        deliver(sms.getLastSentTextMessageParams().getSentIntent(), Activity.RESULT_OK);
        assertEquals(2, text.getType());
        assertEquals(4, photo.getType());
        deliver(sms.getLastSentMultimediaMessageParams().getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(5, photo.getType());
        assertEquals(2, text.getType());
    }

    @Test
    public void ringtonesAndGalleryImagesLoad() throws Exception {
        // The ringtone loader returns 13 sounds with Default first. Two images are then inserted
        // into MediaStore, and the gallery loader returns both with uriPhoto ending in .jpg.
        ArrayList<SoundModel> sounds = RingtoneLoader.INSTANCE.call();
        assertEquals(13, sounds.size());
        assertEquals("Default", sounds.get(0).nameSound);
        for (int name = 1; name <= 2; name++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        ArrayList<GalleryModel> gallery = new ImagePathLoader(context).call();
        assertEquals(2, gallery.size());
        assertTrue(gallery.get(0).uriPhoto.endsWith(".jpg"));
    }

    @Test
    public void adsNeverLoadSoListenersHearTheRequestAndTheFailure() {
        boolean[] heard = {false, false};
        // Dropping the shared AdManager instance makes obtain build a fresh one for this context.
        // Since no ad ever loads, showAd reaches the listener through both onAdRequested and
        // onAdFailed.
        AdManager.setInstance(null);
        AdManager ads = AdManager.Companion.obtain(context);
        ads.addListener(new AdManager.AdCallback() {
            public void onAdClosed() {
            }

            public void onAdRequested() {
                heard[0] = true;
            }

            public void onAdFailed() {
                heard[1] = true;
            }
        });
        ads.showAd();
        idle();
        assertTrue(heard[0] && heard[1]);
    }
}
