/*
 * Exercises the Realm store through RealmRepository's companion helpers and two transaction
 * classes, then the theme chosen at application start, all under Robolectric. Managed objects
 * taken before a write are checked afterwards, to show whether the write changed that same row in
 * place or invalidated it.
 */
package com.jalrifen.formessenger.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.realm.InsertMessagesTransaction;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.realm.UpsertConversationsTransaction;
import com.jalrifen.formessenger.messages.theme.ChatTheme;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Opened for each test, because JUnit builds a new StoreTest for every test method; every
     * helper below is handed this one handle.
     */
    private final Realm realm = Realm.getDefaultInstance();

    private static ConversationModel thread(long threadId, String number, String body, long date) {
        return new ConversationModel(0, threadId, number, body, number, null, date, 0, 0, false, false);
    }

    private static MessageChatModel message(long id, long threadId) {
        return new MessageChatModel(id, threadId, "hi", "sms", id, null, 0, null, 1, 1, null);
    }

    @Test
    public void upsertConversationUpdatesAnExistingThreadOrInsertsANewOne() {
        // A thread id not yet stored makes upsertConversation return false; the same id a second
        // time, below, returns true.
        assertFalse(RealmRepository.Companion.upsertConversation(thread(7, "5551234", "old", 1), realm));
        // Kept as a managed object so the assertions at the end show whether the upsert changed
        // this very row.
        ConversationModel stored = RealmRepository.Companion.findConversation(7L, realm);
        // Realm allows changes to a managed object only inside a write transaction.
        realm.beginTransaction();
        stored.setNotification(true);
        realm.commitTransaction();

        ConversationModel newer = thread(7, "5551234", "new", 2);
        newer.setRead(1);
        assertTrue(RealmRepository.Companion.upsertConversation(newer, realm));
        // Thread 7 stays a single row.
        assertEquals(1, realm.where(ConversationModel.class).findAll().size());
        assertEquals("new", stored.getBody());
        assertEquals(1, stored.getRead());
    }

    @Test
    public void batchUpsertAndInsertRunInsideTheStoresTransaction() {
        RealmRepository.Companion.insertConversation(thread(1, "111", "old", 1), realm);
        // Thread 1 already exists and is overwritten, and thread 2 is new, so the counts below
        // expect two conversations and one message.
        realm.executeTransaction(new UpsertConversationsTransaction(new ArrayList<>(List.of(thread(1, "111", "new", 2), thread(2, "222", "b", 2)))));
        realm.executeTransaction(new InsertMessagesTransaction(new ArrayList<>(List.of(message(10, 1)))));
        assertEquals("new", RealmRepository.Companion.findConversation(1L, realm).getBody());
        assertEquals(2, realm.where(ConversationModel.class).findAll().size());
        assertEquals(1, realm.where(MessageChatModel.class).findAll().size());
    }

    @Test
    public void threadIdIsFoundByANumberWrittenDifferently() {
        RealmRepository.Companion.insertConversation(thread(3, "+1 650-253-0000", "a", 1), realm);
        // The two numbers differ in country code and punctuation but must match. The cast unboxes
        // the returned Long, so a null result would throw here.
        assertEquals(3L, (long) RealmRepository.Companion.findThreadIdByNumber("(650) 253-0000", realm));
        // A number that differs in its last digit matches nothing and gives 0, not null.
        assertEquals(0L, (long) RealmRepository.Companion.findThreadIdByNumber("650-253-0001", realm));
    }

    @Test
    public void deleteThreadRemovesTheThreadWithItsMessages() {
        RealmRepository.Companion.insertConversation(thread(1, "111", "a", 1), realm);
        RealmRepository.Companion.insertConversation(thread(2, "222", "b", 2), realm);
        RealmRepository.Companion.insertMessage(message(10, 1), realm);
        RealmRepository.Companion.insertMessage(message(11, 2), realm);
        // Fetched before the delete so that its validity can be checked afterwards.
        MessageChatModel gone = realm.where(MessageChatModel.class).equalTo("id", 10L).findFirst();

        RealmRepository.Companion.deleteThread(1L, realm);

        assertNull(RealmRepository.Companion.findConversation(1L, realm));
        assertFalse(gone.isValid());
        assertEquals(1, realm.where(MessageChatModel.class).findAll().size());
        assertEquals(11L, realm.where(MessageChatModel.class).max("id"));
    }

    @Test
    public void liveResultsCallTheirListenerAfterACommit() {
        RealmResults<ConversationModel> threads = realm.where(ConversationModel.class).sort("date", Sort.DESCENDING).findAll();
        List<String> newestBodies = new ArrayList<>();
        // The results are sorted by date descending, so index 0 is the newest thread each time the
        // listener runs.
        threads.addChangeListener(results -> newestBodies.add(results.get(0).getBody()));

        RealmRepository.Companion.upsertConversation(thread(1, "111", "first", 1), realm);
        RealmRepository.Companion.upsertConversation(thread(2, "222", "second", 2), realm);

        // There is one entry per committed upsert, in order. Thread 2 has the later date, so it is
        // the newest after the second write.
        assertEquals(List.of("first", "second"), newestBodies);
    }

    @Test
    public void appStartAppliesTheSavedThemeName() {
        App app = (App) RuntimeEnvironment.getApplication();
        // commit writes at once, so onCreate below already sees the saved name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("audio_theme_model_value", "black").commit();
        app.onCreate();
        assertEquals(ChatTheme.ThemeStyle.DARK, ChatTheme.getTheme());
        // Applies every style once. Nothing is asserted, so this only checks that no style throws.
        for (ChatTheme.ThemeStyle style : ChatTheme.ThemeStyle.values()) ChatTheme.helper.applyTheme(style, app);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("audio_theme_model_value", "sepia").commit();
        app.onCreate();
        assertEquals(ChatTheme.ThemeStyle.LIGHT, ChatTheme.getTheme());
        assertFalse(App.isDisabled());
    }
}
