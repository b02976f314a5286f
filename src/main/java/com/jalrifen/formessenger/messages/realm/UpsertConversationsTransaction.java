/*
 * Realm transaction body that merges a batch of conversations keyed by thread id. A thread already
 * stored keeps its other fields and takes only body, date, read state and attachment flag from the
 * incoming item. An unknown thread is inserted whole. It makes the same change as
 * RealmRepository.upsertConversation, but for many items inside the caller's single transaction,
 * and it does not report the notification flag.
 */
package com.jalrifen.formessenger.messages.realm;

import com.jalrifen.formessenger.messages.model.ConversationModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;

public class UpsertConversationsTransaction implements Realm.Transaction {
    final ArrayList conversations;

    public UpsertConversationsTransaction(ArrayList conversations) {
        this.conversations = conversations;
    }

    @Override // io.realm.Realm.Transaction
    public void execute(Realm realm) {
        Iterator it = this.conversations.iterator();
        while (it.hasNext()) {
            ConversationModel conversationModel = (ConversationModel) it.next();
            // The query runs inside the same transaction, so a later item with the same thread id
            // finds the row just inserted and updates it; for those four fields the last item in
            // the list wins.
            ConversationModel existing = realm.where(ConversationModel.class).equalTo("threadID", Long.valueOf(conversationModel.getThreadID())).findFirst();
            if (existing != null) {
                existing.setBody(conversationModel.getBody());
                existing.setDate(conversationModel.getDate());
                existing.setRead(conversationModel.getRead());
                existing.setHasAttach(conversationModel.getHasAttach());
            } else {
                realm.insert(conversationModel);
            }
        }
    }
}
