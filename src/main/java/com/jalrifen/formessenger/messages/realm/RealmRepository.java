/*
 * Static data-access helpers over Realm for conversations, stored one row per thread, and for chat
 * messages. Lookups by phone number scan every stored conversation and compare numbers with
 * libphonenumber, accepting exact or national-number matches, and fall back to thread id 0 when
 * nothing matches. Write helpers either open and commit their own transaction on the passed Realm
 * or run one through executeTransaction. So they cannot be called while a write transaction is
 * already open on that Realm. The class-level statics simply forward to the Companion.
 */
package com.jalrifen.formessenger.messages.realm;

import kotlin.jvm.internal.Intrinsics;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.model.ThreadModel;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Iterator;

public final class RealmRepository {
    public static final Companion Companion = new Companion((byte) 0);

    // Kotlin callers reach these statics on the class itself.
    public static Long findThreadIdByNumber(String number, Realm realm) { return Companion.findThreadIdByNumber(number, realm); }
    public static ThreadModel findConversationInfoByNumber(String number, Realm realm) { return Companion.findConversationInfoByNumber(number, realm); }
    public static ConversationModel findConversation(Long threadId, Realm realm) { return Companion.findConversation(threadId, realm); }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }

        /**
         * Returns all conversations, unfiltered and unsorted. Both number lookups walk this whole
         * result, so their cost grows with the number of threads.
         */
        private static RealmResults<ConversationModel> findAllConversations(Realm realm) {
            RealmResults<ConversationModel> findAll = realm.where(ConversationModel.class).findAll();
            Intrinsics.checkExpressionValueIsNotNull(findAll, "realm.where(Conversation…el::class.java).findAll()");
            return findAll;
        }

        public static void insertConversation(ConversationModel conversationModel, Realm realm) {
            realm.beginTransaction();
            realm.copyToRealm(conversationModel);
            realm.commitTransaction();
        }

        public static Long findThreadIdByNumber(String number, Realm realm) {
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Iterator<ConversationModel> it = findAllConversations(realm).iterator();
            // 0 is what comes back when no conversation matches, including when the table is
            // empty.
            long threadId = 0;
            while (it.hasNext()) {
                ConversationModel conversationModel = it.next();
                if (conversationModel.getPhoneNumber() != null) {
                    // Only NSN_MATCH and EXACT_MATCH count; SHORT_NSN_MATCH and weaker results are
                    // skipped, so a number that matches only in part does not select a thread.
                    PhoneNumberUtil.MatchType isNumberMatch = phoneNumberUtil.isNumberMatch(conversationModel.getPhoneNumber(), number);
                    if (isNumberMatch == PhoneNumberUtil.MatchType.NSN_MATCH || isNumberMatch == PhoneNumberUtil.MatchType.EXACT_MATCH) {
                        threadId = conversationModel.getThreadID();
                        // Stops at the first match, so if several conversations share a number,
                        // the one met first in the unsorted result decides the thread id.
                        break;
                    }
                }
            }
            return Long.valueOf(threadId);
        }

        public static ThreadModel findConversationInfoByNumber(String number, Realm realm) {
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            Iterator<ConversationModel> it = findAllConversations(realm).iterator();
            while (it.hasNext()) {
                ConversationModel conversationModel = it.next();
                // Rows without a stored phone number are skipped rather than passed to the
                // matcher.
                if ((conversationModel != null ? conversationModel.getPhoneNumber() : null) != null) {
                    PhoneNumberUtil.MatchType isNumberMatch = PhoneNumberUtil.getInstance().isNumberMatch(conversationModel.getPhoneNumber(), number);
                    if (isNumberMatch == PhoneNumberUtil.MatchType.NSN_MATCH || isNumberMatch == PhoneNumberUtil.MatchType.EXACT_MATCH) {
                        // The returned ThreadModel carries the number as it was stored for that
                        // thread, not the argument.
                        return new ThreadModel(conversationModel.getThreadID(), conversationModel.getPhoneNumber());
                    }
                }
            }
            // With no match the thread id is 0 and the number is echoed back as given.
            return new ThreadModel(0L, number);
        }

        public static ConversationModel findConversation(Long threadId, Realm realm) {
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            // Returns null when no conversation has this thread id. A found object is a live
            // managed object, tied to the thread that owns this Realm.
            return realm.where(ConversationModel.class).equalTo("threadID", threadId).findFirst();
        }

        /**
         * Deletes the thread's conversation row and all of its messages in one transaction, so
         * either both are removed or neither is.
         */
        public static void deleteThread(final Long threadId, final Realm realm) {
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            realm.executeTransaction(new Realm.Transaction() {
                @Override // io.realm.Realm.Transaction
                public void execute(Realm transactionRealm) {
                    // The queries use the captured realm rather than transactionRealm;
                    // executeTransaction passes in the same instance, so both see the open
                    // transaction.
                    RealmResults<ConversationModel> conversations = realm.where(ConversationModel.class).equalTo("threadID", threadId).findAll();
                    RealmResults<MessageChatModel> messages = realm.where(MessageChatModel.class).equalTo("threadID", threadId).findAll();
                    if (conversations != null) {
                        conversations.deleteAllFromRealm();
                    }
                    if (messages != null) {
                        messages.deleteAllFromRealm();
                    }
                }
            });
        }

        /**
         * Keyed on threadID. An existing conversation takes only body, date, read and hasAttach
         * from the argument, and its stored notification flag is returned. A new conversation is
         * copied in whole and false is returned. Each path commits its own transaction.
         */
        public static Boolean upsertConversation(ConversationModel itemThreadMessage, Realm realm) {
            Intrinsics.checkParameterIsNotNull(itemThreadMessage, "itemThreadMessage");
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            ConversationModel conversationModel = realm.where(ConversationModel.class).equalTo("threadID", Long.valueOf(itemThreadMessage.getThreadID())).findFirst();
            if (conversationModel != null) {
                realm.beginTransaction();
                conversationModel.setBody(itemThreadMessage.getBody());
                conversationModel.setDate(itemThreadMessage.getDate());
                conversationModel.setRead(itemThreadMessage.getRead());
                conversationModel.setHasAttach(itemThreadMessage.getHasAttach());
                realm.commitTransaction();
                // Read after the commit from the managed object, so it reflects the stored flag,
                // not the argument's.
                return conversationModel.isNotification();
            }
            // insertConversation opens its own transaction, which is why this call stays outside
            // the branch above.
            insertConversation(itemThreadMessage, realm);
            return false;
        }

        /**
         * Copies the message in unconditionally, with no duplicate check, unlike upsertMessage.
         */
        public static void insertMessage(MessageChatModel itemMessage, Realm realm) {
            Intrinsics.checkParameterIsNotNull(itemMessage, "itemMessage");
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            realm.beginTransaction();
            realm.copyToRealm(itemMessage);
            realm.commitTransaction();
        }

        /**
         * The transaction is opened even when no message matches, in which case it commits with no
         * change. Only an SMS matches; a matched message is also marked read (1).
         */
        public static void updateMessageType(Long id, Long threadId, int type, Realm realm) {
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            MessageChatModel messageChatModel = realm.where(MessageChatModel.class).equalTo("id", id).equalTo("threadID", threadId).equalTo("typeMMS", MessageChatModel.IS_SMS).findFirst();
            // The lookup runs before the transaction opens; the managed object it found is then
            // changed inside it.
            realm.beginTransaction();
            if (messageChatModel != null) {
                messageChatModel.setType(type);
                messageChatModel.setRead(MessageChatModel.READ_MESSAGE);
            }
            realm.commitTransaction();
        }

        /**
         * Messages of one thread whose typeMMS contains "image", oldest first by date. No match
         * gives an empty result rather than null.
         */
        public static RealmResults<MessageChatModel> findImageMessages(long threadId, Realm realm) {
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            RealmResults<MessageChatModel> findAll = realm.where(MessageChatModel.class).equalTo("threadID", Long.valueOf(threadId)).contains("typeMMS", "image").sort("date", Sort.ASCENDING).findAll();
            Intrinsics.checkExpressionValueIsNotNull(findAll, "realm.where(MessageChatM…               .findAll()");
            return findAll;
        }

        /**
         * Keyed on id, threadID and typeMMS. An existing row takes only type and read from the
         * argument, and other fields keep their stored values.
         */
        public static void upsertMessage(MessageChatModel chatMessage, Realm realm) {
            Intrinsics.checkParameterIsNotNull(chatMessage, "chatMessage");
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            // typeMMS is part of the key, so one id in one thread can be stored once per distinct
            // typeMMS value.
            MessageChatModel messageChatModel = realm.where(MessageChatModel.class).equalTo("id", Long.valueOf(chatMessage.getId())).equalTo("threadID", Long.valueOf(chatMessage.getThreadID())).equalTo("typeMMS", chatMessage.getTypeMMS()).findFirst();
            realm.beginTransaction();
            if (messageChatModel != null) {
                messageChatModel.setType(chatMessage.getType());
                messageChatModel.setRead(chatMessage.getRead());
            } else {
                // copyToRealm stores a managed copy; the caller's object stays unmanaged
                // afterwards.
                realm.copyToRealm(chatMessage);
            }
            realm.commitTransaction();
        }
    }
}
