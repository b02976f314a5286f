package com.jalrifen.formessenger.messages.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import b.d.b.g;

import com.jalrifen.formessenger.messages.model.ContactModel;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;

import io.b.k;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConversationLoader {
   /**
    * Returns conversations newest first. A null cursor gives an empty list rather than an error.
    */
   public static k<ArrayList<ConversationModel>> loadConversations(final Context context) {
      g.b(context, "context");
      k single = k.a((Callable)(new Callable() {
         public final ArrayList call() {
            MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
            Context queryContext = context;
            g.b(queryContext, "context");
            ArrayList<ConversationModel> conversations = new ArrayList();
            Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
            // Rows come back sorted by "date DESC", so the newest conversation is read first.
            Cursor cursor = queryContext.getContentResolver().query(uri, repository.conversationColumns, null, null, "date DESC");
            if(cursor != null) {
               conversations.addAll(repository.buildConversations(cursor, queryContext));
            }

            // The cursor is closed only after buildConversations has read it, so it must not be
            // closed any earlier.
            if(cursor != null) {
               cursor.close();
            }

            return conversations;
         }
      })).b(io.b.g.a_2.a()).a(io.b.a.b.a_2.a());
      g.a(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }

   public static k<ArrayList<MessageChatModel>> loadChats(final Context context) {
      g.b(context, "context");
      k single = k.a((Callable)(new Callable() {
         public final ArrayList call() {
            return MessageRepository.RepositoryHolder.getRepository().getAllMessages(context);
         }
      })).b(io.b.g.a_2.a()).a(io.b.a.b.a_2.a());
      g.a(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }

   public static k<ArrayList<ContactModel>> loadContacts(final Context context) {
      g.b(context, "context");
      k single = k.a((Callable)(new Callable() {
         public final ArrayList call() {
            return MessageRepository.RepositoryHolder.getRepository().loadContacts(context);
         }
      })).b(io.b.g.a_2.a()).a(io.b.a.b.a_2.a());
      g.a(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }

   // Caches at most the first ten contacts in the repository.
   public static k<List<ContactModel>> loadTopContacts(final Context context) {
      g.b(context, "context");
      k single = k.a((Callable)(new Callable() {
         public final List call() {
            MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
            Context queryContext = context;
            g.b(queryContext, "context");
            // The cache counts as filled only when it is non-null and non-empty, so an empty
            // contact load is retried on every call.
            Collection cached = (Collection)repository.contactList;
            if(cached != null && !cached.isEmpty()) {
               // This returns the cached list object itself, so every caller shares the same
               // instance.
               return repository.contactList;
            } else {
               ArrayList<ContactModel> contacts = repository.loadContacts(queryContext);
               // With ten or more contacts only positions 0 to 9 are kept. For example, 25 loaded
               // gives 10 cached, while 7 loaded keeps all 7.
               repository.contactList = (List)(contacts.size() >= 10?b.a.a_2.a((Iterable)contacts).subList(0, 10):b.a.a_2.a((Iterable)contacts));
               return repository.contactList;
            }
         }
      })).b(io.b.g.a_2.a()).a(io.b.a.b.a_2.a());
      g.a(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }
}
