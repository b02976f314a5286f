/*
 * Realm transaction body that merges a list of chat messages into the database. Each message is
 * looked up by its id together with its thread id. A pair not yet stored is inserted as a new row.
 * An existing row only gets its subID overwritten and keeps every other stored field.
 */
package com.jalrifen.formessenger.messages.realm;

import com.jalrifen.formessenger.messages.model.MessageChatModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;

public class InsertMessagesTransaction implements Realm.Transaction {
    final ArrayList messages;

    public InsertMessagesTransaction(ArrayList messages) {
        this.messages = messages;
    }

    @Override // io.realm.Realm.Transaction
    public void execute(Realm realm) {
        Iterator it = this.messages.iterator();
        while (it.hasNext()) {
            MessageChatModel messageChatModel = (MessageChatModel) it.next();
            MessageChatModel existing = realm.where(MessageChatModel.class).equalTo("id", Long.valueOf(messageChatModel.getId())).equalTo("threadID", Long.valueOf(messageChatModel.getThreadID())).findFirst();
            if (existing == null) {
                realm.insert(messageChatModel);
            } else {
                existing.setSubID(messageChatModel.getSubID());
            }
        }
    }
}
