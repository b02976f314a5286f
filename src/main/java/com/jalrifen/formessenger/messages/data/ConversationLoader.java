/*
 * Wraps repository queries for conversations, message chats and contacts in RxJava Singles that
 * run the work on the io scheduler and deliver the result on the Android main thread. Each method
 * builds a cold Single, so nothing is queried until a caller subscribes, and each subscription
 * queries again unless the repository already holds a cached result. All data comes from the
 * shared repository returned by MessageRepository.RepositoryHolder, whose contactList field
 * loadTopContacts both reads and writes.
 */
package com.jalrifen.formessenger.messages.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.model.ContactModel;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConversationLoader {
   /**
    * Queries the combined SMS and MMS conversation provider with the repository's column list,
    * newest date first, and has the repository turn the rows into models; a null cursor yields an
    * empty list instead of an error.
    */
   public static Single<ArrayList<ConversationModel>> loadConversations(final Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Single single = Single.fromCallable(new Callable() {
         public final ArrayList call() {
            MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
            Context queryContext = context;
            Intrinsics.checkParameterIsNotNull(queryContext, "context");
            ArrayList<ConversationModel> conversations = new ArrayList();
            Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
            Cursor cursor = queryContext.getContentResolver().query(uri, repository.conversationColumns, null, null, "date DESC");
            if(cursor != null) {
               conversations.addAll(repository.buildConversations(cursor, queryContext));
            }

            // The cursor is closed only after buildConversations has consumed it, so the models
            // are fully built before this point.
            if(cursor != null) {
               cursor.close();
            }

            return conversations;
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }

   public static Single<ArrayList<MessageChatModel>> loadChats(final Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Single single = Single.fromCallable(new Callable() {
         public final ArrayList call() {
            return MessageRepository.RepositoryHolder.getRepository().getAllMessages(context);
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }

   public static Single<ArrayList<ContactModel>> loadContacts(final Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Single single = Single.fromCallable(new Callable() {
         public final ArrayList call() {
            return MessageRepository.RepositoryHolder.getRepository().loadContacts(context);
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }

   // Caches at most the first ten contacts in the repository.
   public static Single<List<ContactModel>> loadTopContacts(final Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Single single = Single.fromCallable(new Callable() {
         public final List call() {
            MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
            Context queryContext = context;
            Intrinsics.checkParameterIsNotNull(queryContext, "context");
            Collection cached = repository.contactList;
            // A non-empty cached list is returned without querying, so contacts added after the
            // first load are not seen while it stays non-empty; an empty cache, including one left
            // empty because no contacts were found, queries again on every call.
            if(cached != null && !cached.isEmpty()) {
               return repository.contactList;
            } else {
               ArrayList<ContactModel> contacts = repository.loadContacts(queryContext);
               // Copied before trimming, so the cache holds at most ten entries: 25 contacts keep
               // the first 10, exactly 10 keep all 10, and 4 keep all 4, in the order loadContacts
               // returns them.
               repository.contactList = contacts.size() >= 10?CollectionsKt.toList(contacts).subList(0, 10):CollectionsKt.toList(contacts);
               return repository.contactList;
            }
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { Lo…dSchedulers.mainThread())");
      return single;
   }
}
