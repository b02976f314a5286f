/*
 * Handles the chat screen's actions beyond layout: marking a thread read, deleting a message,
 * sending text to one or more recipients, sending an image or audio as MMS, and flying a popup
 * along a curve after a send. The companion functions take their activity, context and Realm as
 * arguments and do not touch the presenter's view. sendMedia and sendToRecipients report back
 * through the attached view, when there is one. markThreadRead keeps three stores in step for one
 * thread: the Realm copy, the MessageRepository side and the launcher badge count kept in
 * AppPreferences.
 */
package com.jalrifen.formessenger.messages.ui.chats

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Rect
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.hal.mnger.os.R
import com.klinker.android.send_message.Message
import com.klinker.android.send_message.Transaction
import com.klinker.android.send_message.Utils
import com.jalrifen.formessenger.messages.data.MessageRepository
import com.jalrifen.formessenger.messages.model.ConversationModel
import com.jalrifen.formessenger.messages.model.MessageChatModel
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.realm.DeleteMessageTransaction
import com.jalrifen.formessenger.messages.realm.RealmRepository
import com.jalrifen.formessenger.messages.ui.BasePresenter
import com.jalrifen.formessenger.messages.ui.chats.sender.MessageSender
import com.jalrifen.formessenger.messages.util.NetworkUtils
import com.jalrifen.formessenger.messages.views.ChatView
import com.jalrifen.formessenger.messages.views.MessengerEditText
import com.jalrifen.formessenger.messages.views.MessengerTextView

import io.realm.Realm

import java.util.HashMap

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Presenter for the chat screen. readyCount is shared by the two AnimationStartRunnables
 * to start the send animation once both have run.
 */
class ChatPresenter : BasePresenter<ChatsView>() {
    var recording = false
    var recorder: MediaRecorder? = null
    var readyCount = 0
    var recordPath = ""

    /**
     * Always passes request code 234, so the permission result callback must check for that same
     * code to recognise this request.
     */
    fun requestPermissions(activity: Activity, permissions: Array<out String>) {
        ActivityCompat.requestPermissions(activity, permissions, 234)
    }

    companion object {
        @JvmStatic
        fun markThreadRead(fragmentActivity: FragmentActivity, threadId: Long, realm: Realm) {
            // Returns at once when no conversation has this thread id. Otherwise read holds its
            // flag, and only 0 counts as unread below.
            val read = realm.where(ConversationModel::class.java).equalTo("threadID", threadId).findFirst()?.read ?: return
            if (read == 0) {
                val countNotRead =
                    AppPreferences.getInstance().getInt("count_not_read", 0)
                // The stored badge count is lowered only when it is positive, so it never drops
                // below zero. For example, 3 becomes 2 and the badge shows 2, while 1 becomes 0
                // and the badge is removed.
                if (countNotRead > 0) {
                    val currentCount = countNotRead - 1
                    if (currentCount == 0) {
                        AppPreferences.getInstance().putInt("count_not_read", 0)
                        ShortcutBadger.removeCount(fragmentActivity)
                    } else {
                        AppPreferences.getInstance()
                            .putInt("count_not_read", currentCount)
                        ShortcutBadger.applyCount(fragmentActivity, currentCount)
                    }
                }

                // Checks the flag again so that a thread that is already marked read gets no Realm
                // writes and no repository call.
                if (realm.where(ConversationModel::class.java).equalTo("threadID", threadId).findFirst()?.read == 1)
                    return
                else {
                    val conversation = realm.where(ConversationModel::class.java).equalTo("threadID", threadId).findFirst()
                    // Marks the conversation in one transaction, then every message of the thread
                    // whose read is 0 in a second one, and only then tells MessageRepository about
                    // the same thread id.
                    realm.beginTransaction()
                    conversation?.read = 1
                    realm.commitTransaction()
                    val unreadMessages = realm.where(MessageChatModel::class.java).equalTo("threadID", threadId)
                        .equalTo("read", 0L).findAll()
                    realm.beginTransaction()
                    unreadMessages.forEach {
                        it?.read = 1
                    }
                    realm.commitTransaction()
                    MessageRepository.getInstance().markThreadRead(fragmentActivity, threadId)
                }
            }
        }

        @JvmStatic
        fun animateSendPopup(presenter: ChatPresenter, activity: FragmentActivity, view: View, text: MessengerEditText,
                             chatView: ChatView, textView: MessengerTextView) {
            // The popup is made visible before its flight. Both end listeners hide it again 200 ms
            // after the animation finishes.
            chatView.visibility = View.VISIBLE

            val localVisibleRect = Rect()
            chatView.paint.getTextBounds(chatView.text.toString(), 0, chatView.text.toString().length, localVisibleRect)

            val pos1 = IntArray(2)
            text.getLocationOnScreen(pos1)
            val pos2 = IntArray(2)
            view.getLocationOnScreen(pos2)

            val offset1 = activity.resources.getDimension(R.dimen.chat_popup_margin_end)
            val offset2 = activity.resources.getDimension(com.intuit.sdp.R.dimen._8sdp)

            val middleX1 = pos1[0].toFloat()

            var middleY1 = pos1[1].toFloat()

            // The target x leaves the popup's right edge offset1 from the screen's right edge. For
            // example, a 1080 px screen, a 300 px popup and a 40 px margin give 740.
            var middleX2 = activity.resources.displayMetrics.widthPixels - chatView.width - offset1

            // The target y lifts the popup above the anchor view by its own height, textView's
            // height and offset2. For example, an anchor at 1600 with heights 120 and 60 and an
            // offset of 20 gives 1400.
            var middleY3 = pos2[1] - (chatView.height + textView.height + offset2)

            val path = Path()
            path.reset()

            val line = Path()
            line.moveTo(middleX1, middleY1)

            val dest1x = middleX2 - middleX1

            // A quadratic curve relative to the start. The control point is dx to the right at the
            // same height, and the end is dx to the right and the vertical gap away, so the popup
            // moves sideways first and then bends toward the target. For example, a start of
            // (100,1700) with a target of (740,1400) gives control (740,1700) and end (740,1400).
            // Both branches apply these path points as translationX and translationY, which are
            // offsets from the popup's laid-out position.
            line.rQuadTo(dest1x, 0f, dest1x, middleY3 - middleY1)
            path.addPath(line)

            val v = chatView

            // On API 23-25 the view follows the path through a ValueAnimator instead of a path-based ObjectAnimator
            if (Build.VERSION.SDK_INT in 23..25) {
                // PathMeasure gives the curve's length. The animator runs a distance from 0 to
                // that length, and PathAnimationUpdater turns each distance back into a point on
                // the curve.
                val pathMeasure = PathMeasure(path, false)

                val animation = ValueAnimator.ofFloat(0f, pathMeasure.length)
                val animatorListener = presenter.PathAnimationUpdater(v, pathMeasure)
                val listener = HideViewOnEndValue(chatView)
                animation.interpolator = DecelerateInterpolator()
                animation.addUpdateListener(animatorListener)
                animation.duration = 300
                animation.start()
                animation.addListener(listener)

            } else {
                // This animator takes the path's x for translationX and its y for translationY.
                // The scale keyframes stay at 1 over most of the run, dip to 0.9 and come back to
                // 1 by the end, which gives a small bounce as the popup arrives.
                val keyframe2 = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, View.TRANSLATION_Y, path)
                val keyframe3 = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f, 1f, 1f, 1f, 0.9f, 1f)
                val keyframe4 = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, 1f, 1f, 1f, 0.9f, 1f)
                val animationSet = AnimatorSet()
                val listener = HideViewOnEndSet(chatView)
                keyframe2.interpolator = DecelerateInterpolator()
                animationSet.playTogether(keyframe2, keyframe3, keyframe4)

                animationSet.duration = 300
                animationSet.start()
                animationSet.addListener(listener)
            }

        }

        @JvmStatic
        fun deleteMessage(message: MessageChatModel, fragmentActivity: FragmentActivity, realm: Realm) {
            try {
                // An MMS goes from the MMS provider only; an SMS from the SMS provider, and from the
                // MMS provider only if no SMS row was deleted (a text-only MMS is labelled "sms").
                if (message.isMms || fragmentActivity.contentResolver.delete(Uri.parse("content://sms/" + message.id), null, null) == 0) {
                    fragmentActivity.contentResolver.delete(Uri.parse("content://mms/" + message.id), null, null)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Runs even when the provider delete found no row or threw, so the message is removed
            // from Realm in every such case.
            realm.executeTransaction(DeleteMessageTransaction(message))
        }

        @JvmStatic
        fun sendWithCallback(body: String, simSlot: Int, phoneNumber: String, threadId: Long, context: Context, realm: Realm, callback: (Long) -> Unit) {
            // Passes the callback to MessageSender unchanged. When it is called, and with which
            // Long, is decided there.
            MessageSender.sendSms(body, simSlot, phoneNumber, threadId, context, realm, callback)
        }
    }

    fun sendMedia(phoneNumber: String, simSlot: Int, threadId: Long, context: Context, mediaPath: String?, realm: Realm,
                  mediaType: Int) {
        // The missing-data toast is only a warning, and the send still goes ahead.
        if (!NetworkUtils.isMobileDataEnabled(context))
            view?.showToast(context.getString(com.hal.mnger.os.R.string.not_mobile_data))

        val uri = mediaPath.toString()
        try {
            // Create the shared send settings on first use
            if (Transaction.settings == null) {
                Transaction.settings = Utils.getDefaultSendSettings(context)
            }
            val subscriptions = MessageRepository.getInstance().getSubscriptions(context)
            // With more than one SIM on API 22 and above, the subscription whose slot index equals
            // simSlot is chosen. If none matches, -1 is written into the shared settings.
            if (subscriptions.size > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                var subscriptionId = -1
                for (i in subscriptions.indices) {
                    val info = subscriptions[i]
                    if (info.simSlotIndex == simSlot) {
                        subscriptionId = info.subscriptionId
                        break
                    }
                }
                Transaction.settings.setSubscriptionId(subscriptionId)
            }
            val transaction = Transaction(context, Transaction.settings)
            // The message body is empty, and only the attachment added below is sent.
            val message = Message("", phoneNumber)
            // mediaType 1 means an image. Glide loads it at a 500x500 override and hands the
            // bitmap to MmsImageTarget, so this returns before anything is sent. Any other value
            // is treated as audio, whose bytes are read and sent right away.
            if (mediaType == 1) {
                Glide.with(context).load(uri).asBitmap().override(500, 500)
                    .into(MessageSender.Companion.MmsImageTarget(message, transaction, threadId, context, realm))
                return
            }
            message.addAudio(MessageSender.readBytes(Uri.parse(uri), context))
            transaction.sendNewMessage(message, threadId, MessageSender.Companion.DefaultCallback)
            MessageSender.markOutboxAsRead(context, realm)
        } catch (ex: Exception) {
            ex.printStackTrace()
            view?.showToast(context.getString(R.string.media_not_sent))
        }
    }

    fun sendToRecipients(body: String, simSlot: Int, arrayNumberPhone: HashMap<String, Long>, context: Context, realm: Realm)  {
        try {
            // Joins the map's keys with commas after stripping separators, in the HashMap's
            // iteration order. For example, "555-1234" and "(555) 6789" give "5551234,5556789", or
            // the same two in reverse order.
            var recipient = StringBuilder()
            val keys = arrayNumberPhone.keys
            for (key in keys) {
                val number = PhoneNumberUtils.stripSeparators(key)

                if (recipient.isEmpty()) {
                    recipient = StringBuilder(number)
                } else {
                    recipient.append(",")
                    recipient.append(number)
                }
            }

            // The joined string is looked up as a key of the same map. That matches only when the
            // map has a single key that already has no separators; otherwise Realm is searched by
            // the joined number.
            var threadId = arrayNumberPhone[recipient.toString()]

            if (threadId == null)
                threadId = RealmRepository.findThreadIdByNumber(recipient.toString(), realm)

            // A missing id or 0 falls back to getOrCreateThreadId, and the view is switched to that chat.
            if (threadId == null || threadId == 0L) {
                threadId = Utils.getOrCreateThreadId(context, recipient.toString())
                view?.onChatSelected(threadId, recipient.toString())
            }

            // The callback is empty, so nothing here reacts to the send result. Exceptions thrown
            // before or during the call are only logged.
            sendWithCallback(body, simSlot, recipient.toString(), threadId, context, realm) {
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * An inner class, so each instance holds a reference to its presenter. On each frame it moves
     * the view to the point at the animated distance along the path and ignores the tangent.
     */
    inner class PathAnimationUpdater(private val view: View, private val pathMeasure: PathMeasure) : ValueAnimator.AnimatorUpdateListener {
        /**
         * A single x,y buffer that getPosTan refills on each frame, so no array is allocated per
         * update.
         */
        private val position = FloatArray(2)

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            pathMeasure.getPosTan(value, position, null)
            view.translationX = position[0]
            view.translationY = position[1]
        }
    }
}
