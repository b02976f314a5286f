/*
 * Binds one chat message model to a RecyclerView row, choosing between a text bubble, an inline
 * image or GIF, and a sound bubble drawn inside the body view. The choice rests on typeMMS: a
 * null, empty or "sms" type takes the text path, a GIF or one of four still-image types loads
 * through Glide into mediaView, and any other type becomes a sound bubble. The mutable maxWidth
 * caps both image and sound widths. The SIM icon is set apart from bind through setSimVisible, and
 * a bubble gradient refresh is posted when ChatTheme.selectBubble is on.
 */
package com.jalrifen.formessenger.messages.ui.chats.adapter.holder

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.makeramen.roundedimageview.RoundedImageView
import com.hal.mnger.os.R.id as ViewIds
import com.jalrifen.formessenger.messages.model.MessageChatModel
import com.jalrifen.formessenger.messages.theme.ChatTheme
import com.jalrifen.formessenger.messages.util.DateFormatter.Companion as DateFormatter
import com.jalrifen.formessenger.messages.views.ChatView
import com.jalrifen.formessenger.messages.views.RelayoutRunnable
import com.jalrifen.formessenger.messages.views.MessengerTextView

open class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField val bodyView: ChatView = itemView.findViewById(ViewIds.txt_body_chat)
    @JvmField val timeView: MessengerTextView = itemView.findViewById(ViewIds.txt_chat_time)
    private val dateView: MessengerTextView = itemView.findViewById(ViewIds.txt_chat_date)
    @JvmField val mediaView: RoundedImageView = itemView.findViewById(ViewIds.img_photo_mms)
    @JvmField val dateLayout: LinearLayout = itemView.findViewById(ViewIds.linear_date)
    @JvmField val chatSpace: Space = itemView.findViewById(ViewIds.space_chat)
    private val simView: ImageView = itemView.findViewById(ViewIds.img_sim_chat)

    /**
     * Read once from a dimension resource in pixels and truncated; it is a var, so callers can
     * change it before binding.
     */
    var maxWidth = itemView.resources.getDimension(com.hal.mnger.os.R.dimen.chat_media_max_width).toInt()

    init {
        // Tinted once per holder with the hint color in effect when the holder is created.
        ChatTheme.tintImageViews(ChatTheme.hintColor, simView)
    }

    /**
     * Only slots 1 and 2 show an icon, and both also force dateLayout visible; null or any other
     * value hides just the icon and leaves dateLayout as it was.
     */
    private fun updateSimIcon(simSlot: Int?) {
        when {
            simSlot != null && simSlot == 1 -> {
                dateLayout.visibility = View.VISIBLE
                simView.visibility = View.VISIBLE
                simView.setImageResource(com.hal.mnger.os.R.drawable.ic_sim_1)
            }

            simSlot != null && simSlot == 2 -> {
                dateLayout.visibility = View.VISIBLE
                simView.visibility = View.VISIBLE
                simView.setImageResource(com.hal.mnger.os.R.drawable.ic_sim_2)
            }

            else -> simView.visibility = View.GONE
        }
    }

    open fun bind(data: MessageChatModel) {
        if (data.body.isNullOrEmpty()) {
            bodyView.visibility = View.GONE
        } else {
            bodyView.visibility = View.VISIBLE
            bodyView.text = data.body
        }

        // Time and date views both get the same formatted string.
        timeView.text = DateFormatter.formatSmsTime(itemView.context, data.date)
        dateView.text = DateFormatter.formatSmsTime(itemView.context, data.date)
        // The cast requires bodyView to sit in a RelativeLayout; these params are changed in place
        // further down.
        val bodyParams = bodyView.layoutParams as RelativeLayout.LayoutParams

        // Media handling only when typeMMS is present and is not "sms".
        if (data.typeMMS != "sms" && !data.typeMMS.isNullOrEmpty()) {
            bodyView.visibility = View.GONE
            mediaView.visibility = View.VISIBLE
            val layout = mediaView.layoutParams as RelativeLayout.LayoutParams
            // A substring match, so any type containing "image/gif" plays as an animated GIF at
            // wrap-content size.
            if (data.typeMMS.contains("image/gif")) {
                layout.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                mediaView.layoutParams = layout
                Glide.with(itemView.context)
                    .load(data.linkMMS).asGif().into(mediaView)
            } else if ("image/jpeg" == data.typeMMS ||
                "image/bmp" == data.typeMMS ||
                "image/jpg" == data.typeMMS ||
                "image/png" == data.typeMMS
            ) {

                // The decode is capped at maxWidth by 500 pixels, and dontTransform keeps Glide
                // from cropping, so the callback sets the view size itself.
                Glide.with(itemView.context)
                    .load(data.linkMMS)
                    .asBitmap()
                    .override((maxWidth), 500)
                    .dontTransform()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                            layout.width = maxWidth
                            // Keep the image's aspect ratio at the maximum width
                            val ratio = if (bitmap != null) {
                                // Integer math with multiplication first: maxWidth 600 and an
                                // 800x400 bitmap give 600*400/800 = 300.
                                maxWidth * bitmap.height / bitmap.width
                            } else {
                                0
                            }
                            layout.height = ratio
                            mediaView.layoutParams = layout
                            mediaView.setImageBitmap(bitmap)
                        }
                    })


            } else {
                // Any other MMS type is drawn as a sound bubble at maxWidth, with linkMMS parsed
                // as the sound Uri.
                bodyView.visibility = View.VISIBLE
                mediaView.visibility = View.GONE
                bodyParams.width = maxWidth
                bodyView.setDrawSound(true, Uri.parse(data.linkMMS))
                bodyView.apply {
                    setText("")
                    // View type 0 gets black text with a white icon; every other type gets white
                    // text with the theme stroke color.
                    when (getItemViewType()) {
                        0 -> {
                            textPaint.color = Color.BLACK
                            iconPaint.color = Color.WHITE
                        }
                        else -> {
                            textPaint.color = Color.WHITE
                            iconPaint.color = ChatTheme.strokeColor
                        }
                    }
                    // Posted, so the relayout runs from the view's queue after bind has set the
                    // width, text and colors.
                    post(RelayoutRunnable(this))
                }
            }
        } else {
            // Resets size and sound drawing so a recycled holder that last showed a sound bubble
            // does not keep maxWidth or the sound state.
            bodyParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            bodyParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            bodyView.setDrawSound(false, null)
            mediaView.visibility = View.GONE
        }

        if (ChatTheme.selectBubble) {
            // Posted so the gradient updates after bind returns, once the new content and size are
            // in place.
            bodyView.post(object : Runnable {
                override fun run() {
                    bodyView.updateGradient()
                }
            })
        }
    }


    /**
     * False hides the icon whatever the slot; true defers to updateSimIcon.
     */
    fun setSimVisible(isVisible: Boolean, simSlot: Int?) {
        if (!isVisible) {
            simView.visibility = View.GONE
            return
        }
        updateSimIcon(simSlot)
    }

}
