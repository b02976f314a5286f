/*
 * Reacts to an MMS send result by loading the newest MMS through MessageRepository. It sets the
 * message's type to SENT or FAILED from the result code, marks it read, and upserts it into the
 * default Realm.
 */
package com.jalrifen.formessenger.messages.receiver.mms;

import android.app.Activity;
import android.content.Context;

import com.klinker.android.send_message.MmsSentReceiver;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.data.MessageRepository;

import io.realm.Realm;

public final class SentReceiverMMS extends MmsSentReceiver {
    // Marks the stored MMS as sent or failed from the result code
    @Override
    public final void onMessageSent(Context context, int resultCode) {

        MessageChatModel messageChat = MessageRepository.Companion.getRepository().getMmsByType(context, "");
        // When no MMS is found, no Realm is opened and nothing is written.
        if (messageChat != null) {
            Realm realm = Realm.getDefaultInstance();
            messageChat.setType(resultCode == Activity.RESULT_OK ? MessageChatModel.SENT : MessageChatModel.FAILED);
            messageChat.setRead(MessageChatModel.READ_MESSAGE);
            RealmRepository.Companion.upsertMessage(messageChat, realm);
            realm.close();
        }
    }
}
