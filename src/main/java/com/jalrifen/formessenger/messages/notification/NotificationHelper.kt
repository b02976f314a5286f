/*
 * Turns an incoming message into app-side effects: first a package-scoped broadcast that open
 * screens can react to, then, only when isNotification is false, a refreshed unread badge and a
 * high-importance notification. The chosen sound resource selects both the channel and the sound.
 * The thread id keys the notification, its tap PendingIntent and its reply PendingIntent, so every
 * message of one thread updates the same entry. Realm is read through the caller's instance, which
 * is confined to the caller's thread.
 */
package com.jalrifen.formessenger.messages.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.model.ConversationModel
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.receiver.reply.RemoteMessagingReceiver
import io.realm.Realm
import me.leolin.shortcutbadger.ShortcutBadger

class NotificationHelper {
    companion object {
        /**
         * Tells the open screens that a message came in ("ACTION_FROM_RECEIVER_MESSAGE") and, unless
         * the thread is muted, counts the unread threads on the app badge and posts a notification
         * under the thread id: a tap opens the thread in MainActivity, and "voice_reply" answers it.
         */
        fun notifyIncoming(isNotification: Boolean, context: Context, conversation: ConversationModel, body: String, realm: Realm) {
            val threadId = conversation.threadID
            // setPackage keeps the broadcast inside this app, and it goes out even when the method
            // returns at the next line.
            context.sendBroadcast(Intent("ACTION_FROM_RECEIVER_MESSAGE").setPackage(context.packageName).putExtra("KEY_THREAD_ID", threadId))
            if (isNotification) return

            val preferences = AppPreferences.getInstance()
            // Counts conversations, not messages, whose read flag is 0, so three unread threads
            // give a badge of 3 whatever their message counts.
            val unread = realm.where(ConversationModel::class.java).equalTo("read", 0L).findAll().size
            preferences.putInt("count_not_read", unread)
            ShortcutBadger.applyCount(context, unread)

            val sound = preferences.getInt("key_sound_resource", 0)
            // A stored value of 0 means no sound was chosen, giving the system default tone on
            // channel messages_0; any other value is used as a raw resource id in an
            // android.resource URI.
            val soundUri = if (sound == 0) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            else Uri.parse("android.resource://${context.packageName}/$sound")
            // A channel's sound is fixed once created, so each chosen sound has its own channel.
            val channelId = "messages_$sound"
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from API 26; below that, the builder's setSound carries the tone
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
                channel.setSound(soundUri, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                manager.createNotificationChannel(channel)
            }

            val open = Intent().setClassName(context, "com.jalrifen.formessenger.messages.ui.main.MainActivity")
                .putExtra("KEY_THREAD_ID", threadId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val reply = Intent(context, RemoteMessagingReceiver::class.java)
                .putExtra("KEY_THREAD_ID", threadId).putExtra("KEY_NUMBER_ADDRESS", conversation.phoneNumber)
            // The reply PendingIntent is mutable because the system writes the typed text into it
            // under the voice_reply key; FLAG_UPDATE_CURRENT with the thread-based request code
            // refreshes the extras for each new message.
            val replyAction = NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send, context.getString(R.string.reply),
                PendingIntent.getBroadcast(context, threadId.toInt(), reply, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(RemoteInput.Builder("voice_reply").setLabel(context.getString(R.string.reply)).build())
                .build()
            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(if (conversation.title.isNullOrEmpty()) conversation.phoneNumber else conversation.title)
                .setContentText(body)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, threadId.toInt(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .addAction(replyAction)
                .build()
            // toInt keeps the low 32 bits of the thread id, so this id matches the request codes
            // above.
            manager.notify(threadId.toInt(), notification)
        }
    }
}
