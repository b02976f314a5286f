/*
 * Sends SMS and MMS through the klinker Transaction API and records the results in Realm. sendSms
 * splits the recipient list and sets the shared Transaction.settings on first use. It then picks a
 * subscription by SIM slot and, once the send is reported, stores the message and marks the latest
 * conversation read. MmsImageTarget is a Glide target that scales the loaded image, sends it as
 * MMS, then calls markOutboxAsRead. readBytes copies a content Uri into memory.
 */
package com.jalrifen.formessenger.messages.ui.chats.sender

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.klinker.android.send_message.Message
import com.klinker.android.send_message.Transaction
import com.klinker.android.send_message.Utils
import com.jalrifen.formessenger.messages.model.MessageChatModel
import com.jalrifen.formessenger.messages.realm.RealmRepository
import com.jalrifen.formessenger.messages.data.MessageRepository
import com.jalrifen.formessenger.messages.util.DrawableUtils
import io.realm.Realm
import java.io.ByteArrayOutputStream

class MessageSender {
    companion object {

        fun sendSms(
            body: String,
            simSlot: Int,
            phoneNumber: String,
            threadId: Long,
            context: Context,
            realm: Realm,
            callback: (Long) -> Unit
        ) {
            // Splits on commas and drops trailing empty entries, so "123,456," yields two numbers;
            // empty entries in the middle are kept.
            val numbers = phoneNumber.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val message = Message(body, numbers)

            // Transaction.settings is static and shared, so it is built from defaults once and any
            // subscription ID set below carries over to later sends.
            if (Transaction.settings == null) {
                Transaction.settings = Utils.getDefaultSendSettings(context)
            }

            val subscriptionList = MessageRepository.repository.getSubscriptions(context)
            // The subscription is chosen only with more than one subscription on API 22+. If no
            // simSlotIndex equals simSlot, activeId stays -1 and is still applied.
            if (subscriptionList.size > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                var activeId = -1
                for (it in subscriptionList) {
                    val name = it.simSlotIndex
                    if (name == simSlot) {
                        activeId = it.subscriptionId
                        break
                    }
                }
                Transaction.settings.setSubscriptionId(activeId)
            }

            val transaction = Transaction(context, Transaction.settings)

            transaction.sendNewMessage(message, threadId, object : Transaction.Callback {
                override fun onSent(messageId: Long, newThreadId: Long) {
                    // The caller gets the new thread id before the message is stored locally.
                    callback.invoke(newThreadId)

                    // The timestamp is the local send time, and simSlot + 1 turns a 0-based slot
                    // index into the 1 or 2 that the view holder shows as an icon.
                    val chatMsg =
                        MessageChatModel(messageId, newThreadId, body, "sms", System.currentTimeMillis(), "", 1, "", simSlot + 1, 4, "")
                    RealmRepository.Companion.insertMessage(chatMsg, realm)

                    // If no latest conversation is found, nothing is marked read or upserted.
                    val msg = MessageRepository.repository.getLatestConversation(context)
                    msg?.let {
                        it.read = 1
                    }
                    msg?.let {
                        RealmRepository.Companion.upsertConversation(
                            it,
                            realm
                        )
                    }
                }
            })
        }

        /**
         * Copies the MMS that the repository returns for "outbox" into Realm and marks the latest
         * conversation read; nothing is done when none is returned.
         */
        fun markOutboxAsRead(context: Context, realm: Realm) {
            val lastMessage = MessageRepository.repository.getMmsByType(context, "outbox")
            if (lastMessage != null) {
                RealmRepository.Companion.insertMessage(lastMessage, realm)
                val msg = MessageRepository.repository.getLatestConversation(context)
                msg?.let {
                    it.read = 1
                }
                msg?.let {
                    RealmRepository.Companion.upsertConversation(it, realm)
                }
            }
        }

        object DefaultCallback : Transaction.Callback {
            override fun onSent(messageId: Long, threadId: Long) {}
        }

        // Attaches the loaded bitmap to the message, sends it and marks the outbox entry as read
        class MmsImageTarget(
            private val message: Message,
            private val transaction: Transaction,
            private val threadId: Long,
            private val context: Context,
            private val realm: Realm,

            ) : SimpleTarget<Bitmap>() {
            /**
             * markOutboxAsRead runs as soon as sendNewMessage returns, not from a send callback,
             * since NoOpCallback ignores the result.
             */
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                val bmp = DrawableUtils.Companion.scaleBitmap(resource)
                message.setImage(bmp)

                transaction.sendNewMessage(message, threadId, NoOpCallback)
                markOutboxAsRead(context, realm)
            }

            object NoOpCallback : Transaction.Callback {
                override fun onSent(messageId: Long, threadId: Long) {}
            }
        }

        /**
         * Reads in 1024-byte chunks until read returns -1, and use closes the stream. A null
         * stream hits the !! check, and it and any other exception are printed and returned as
         * null.
         */
        fun readBytes(uri: Uri, context: Context): ByteArray? {
            return try {
                context.contentResolver.openInputStream(uri)!!.use { inputStream ->
                    val byteBuffer = ByteArrayOutputStream()
                    val bufferSize = 1024
                    val buffer = ByteArray(bufferSize)

                    var len: Int
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        byteBuffer.write(buffer, 0, len)
                    }

                    byteBuffer.toByteArray()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
