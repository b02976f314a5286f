/*
 * Handles an incoming MMS broadcast by reading the newest MMS and the latest conversation through
 * MessageRepository, storing both in the default Realm, and raising an incoming-message
 * notification. The Realm opened here is passed to the notification helper and closed afterwards.
 */
package com.jalrifen.formessenger.messages.receiver.mms;

import android.content.Context;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.notification.NotificationHelper;

import io.realm.Realm;

public final class MmsReceivedReceiver extends com.klinker.android.send_message.MmsReceivedReceiver {

    // Stores the received MMS and its conversation, then shows the notification
    @Override
    public final void onMessageReceived(Context context) {
        MessageChatModel messageChat = MessageRepository.Companion.getRepository().getMmsByType(context, "");
        ConversationModel conversationModel = null;
        // With a null context the conversation stays null, so nothing is stored or notified.
        if (context != null) {
            conversationModel = MessageRepository.Companion.getRepository().getLatestConversation(context);
        }
        if (messageChat != null && conversationModel != null) {
            Realm realm = Realm.getDefaultInstance();
            RealmRepository.Companion.insertMessage(messageChat, realm);

            // The Boolean from the upsert is handed unchanged to notifyIncoming as its first
            // argument.
            Boolean isInsert = RealmRepository.Companion.upsertConversation(conversationModel, realm);

            NotificationHelper.Companion.notifyIncoming(isInsert, context, conversationModel
                    , context.getResources().getString(R.string.this_is_mms_message), realm);
            // Closed only after notifyIncoming, because that call receives this same Realm
            // instance.
            realm.close();
        }
    }
}
