/*
 * Realm transaction body that deletes one stored chat message and does nothing when the message
 * reference is null. The message must be a managed object of the same Realm, because
 * deleteFromRealm works only on managed objects.
 */
package com.jalrifen.formessenger.messages.realm;

import com.jalrifen.formessenger.messages.model.MessageChatModel;

import io.realm.Realm;

public class DeleteMessageTransaction implements Realm.Transaction {
    final MessageChatModel message;

    public DeleteMessageTransaction(MessageChatModel messageChatModel) {
        this.message = messageChatModel;
    }

    @Override // io.realm.Realm.Transaction
    public void execute(Realm realm) {
        MessageChatModel messageChatModel = this.message;
        if (messageChatModel != null) {
            messageChatModel.deleteFromRealm();
        }
    }
}
