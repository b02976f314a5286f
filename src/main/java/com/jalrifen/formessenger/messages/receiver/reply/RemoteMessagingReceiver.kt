/*
 * Handles the broadcast fired when the user types a reply inside a notification and sends that
 * text as an SMS through MessageSender. It takes the thread id and address from the intent extras
 * and the SIM slot from preferences.
 */
package com.jalrifen.formessenger.messages.receiver.reply

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.ui.chats.sender.MessageSender
import io.realm.Realm

class RemoteMessagingReceiver : BroadcastReceiver() {

    companion object {}

    /**
     * When a user replies to a notification, we send the reply as an sms
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        // Any exception, such as a missing RemoteInput result or reply text that is a CharSequence
        // but not a String, is printed and the reply is dropped.
        try {
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            val threadId = intent.getLongExtra("KEY_THREAD_ID", 0)
            val address = intent.getStringExtra("KEY_NUMBER_ADDRESS")
            val replyText = remoteInput.getCharSequence("voice_reply") as String
            val simSlot = AppPreferences.getInstance().getInt("key_select_sim", 0)
            val realm = Realm.getDefaultInstance()

            // With a null address or context nothing is sent, yet the Realm is still opened and
            // closed; threadId falls back to 0 when its extra is absent.
            if (address != null) context?.let { MessageSender.sendSms(replyText, simSlot, address, threadId, it, realm) {} }
            realm.close()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
