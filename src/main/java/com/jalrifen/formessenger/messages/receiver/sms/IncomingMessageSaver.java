/*
 * RxJava consumer that runs once for each MessageChatModel coming out of the incoming SMS chain.
 * It inserts the message into the default Realm, then either refreshes the conversation with the
 * same thread id or imports the repository's latest conversation, and finally raises a
 * notification. It opens and closes its own Realm on whichever thread the chain delivers on.
 */
package com.jalrifen.formessenger.messages.receiver.sms;

import android.content.Context;

import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.notification.NotificationHelper;

import io.reactivex.functions.Consumer;
import io.realm.Realm;

final class IncomingMessageSaver implements Consumer {

    /**
     * When null, only the message insert happens; conversations and notifications are skipped.
     */
    final Context context;

    IncomingMessageSaver(Context context) {
        this.context = context;
    }

    @Override
    public final void accept(Object input) {
        // Only unwrapped MessageChatModel values reach here, because of the earlier Optional
        // filter and unwrap.
        MessageChatModel item = (MessageChatModel) input;
        if (item != null) {
            Realm realm = Realm.getDefaultInstance();
            RealmRepository.Companion.insertMessage(item, realm);
            /**
             * Update to conversations list
             */
            if (context != null) {
                ConversationModel conversation = realm.where(ConversationModel.class)
                        .equalTo("threadID", item.getThreadID())
                        .findFirst();
                if (conversation != null) {
                    // Fields of a managed Realm object must be changed inside a write transaction.
                    realm.beginTransaction();
                    conversation.setBody(item.getBody());
                    conversation.setDate(item.getDate());
                    conversation.setRead(item.getRead());
                    realm.commitTransaction();
                } else {
                    // If no local conversation exists for this thread, the repository's latest
                    // conversation is inserted instead.
                    conversation = MessageRepository.Companion.getRepository().getLatestConversation(context);
                    if (conversation != null) {
                        RealmRepository.Companion.insertConversation(conversation, realm);
                    }
                }
                if (conversation != null) {
                    String body = conversation.getBody();
                    if (body != null) {
                        // The conversation's isNotification flag and its body are passed along; a
                        // null body means no notification.
                        NotificationHelper.Companion.notifyIncoming(conversation.isNotification(),
                                context, conversation, body, realm);
                    }
                }
            }
            realm.close();
        }
    }
}
