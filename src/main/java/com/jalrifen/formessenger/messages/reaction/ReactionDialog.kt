/*
 * Shows a popup that redraws a pressed chat message with animated reaction icons and copy, delete
 * and more actions. The constructor loads the layout and calls setupViews to animate, tint and
 * style the bubble. It then wires a touch handler and click handlers, and each of them dismisses
 * the dialog. The side value picks the styling: 1 draws a received bubble with a wider right
 * margin, and any other value draws a sent bubble. The final margins are applied in a one-shot
 * layout callback once the text has a height, and the more action swaps this dialog for a
 * bottom-anchored DetailDialog.
 */
package com.jalrifen.formessenger.messages.reaction

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.R.id as ViewIds
import com.jalrifen.formessenger.messages.model.MessageChatModel
import com.jalrifen.formessenger.messages.theme.ThemeHelper
import com.jalrifen.formessenger.messages.util.StatusBarHelper
import com.jalrifen.formessenger.messages.views.ChatView

class ReactionDialog(
    context: Context,
    private val activity: Activity,
    private val bodyChat: MessageChatModel,
    private val messageBody: String?,
    private val position: Point,
    private val side: Int,
    private val chatView: ChatView,
    private val listener: OnReactionListener
) : Dialog(context) {

    /**
     * This is filled from the activity's display metrics during setupViews.
     */
    private var screenHeight: Int = 0

    interface OnReactionListener {
        /**
         * The delete action calls this with the message model, and only when that model is valid.
         */
        fun onReact(message: MessageChatModel)
    }
    init {
        // This must run before setupViews and the lookups below, because they find their views in
        // this layout.
        setContentView(R.layout.layout_like_message_body)
        setupViews()

        findViewById<RelativeLayout>(ViewIds.relative_touch).setOnTouchListener { _, _ ->
            dismiss()
            // Returning false leaves the touch unconsumed after the dialog closes.
            false
        }

        findViewById<LinearLayout>(ViewIds.linear_copy).setOnClickListener {
            // Copying is skipped for an invalid model, but the dialog still closes.
            if (bodyChat.isValid) {
                val clipboard = this.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("copied", bodyChat.body)
                clipboard.setPrimaryClip(clip)
            }
            dismiss()
        }

        findViewById<LinearLayout>(ViewIds.linear_delete).setOnClickListener {
            if (bodyChat.isValid) {
                // The listener gets the message only when the model is valid; the dialog closes
                // either way.
                listener.onReact(bodyChat)
            }
            dismiss()
        }

        findViewById<LinearLayout>(ViewIds.linear_more).setOnClickListener {
            // This dialog closes first, so the detail dialog is never stacked over it.
            dismiss()
            showMoreDialog()
        }
    }

    private fun setupViews() {
        val txtMessageBody = findViewById<ChatView>(ViewIds.txt_message_body_chat)
        txtMessageBody.text = bodyChat.body

        // One animation instance is shared by all six icons, so they run in step.
        val animEnter = AnimationUtils.loadAnimation(context, R.anim.slide_from_below)
        val animLike = AnimationUtils.loadAnimation(context, R.anim.custom_animation_reaction)

        findViewById<LinearLayout>(ViewIds.relative_blur).startAnimation(animEnter)
        findViewById<ImageView>(ViewIds.img_like).startAnimation(animLike)
        findViewById<ImageView>(ViewIds.img_love).startAnimation(animLike)
        findViewById<ImageView>(ViewIds.img_unlike).startAnimation(animLike)
        findViewById<ImageView>(ViewIds.img_haha).startAnimation(animLike)
        findViewById<ImageView>(ViewIds.img_angry).startAnimation(animLike)
        findViewById<ImageView>(ViewIds.img_cry).startAnimation(animLike)

        ThemeHelper.tintImageViews(
            ThemeHelper.getHintColor(),
            findViewById(ViewIds.img_delete),
            findViewById(ViewIds.img_copy),
            findViewById(ViewIds.img_more_chat)
        )

        val displayMetrics = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels

        // Initialize layout parameters
        val paramScrollView = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // The reaction bar starts at the touch y and is centred horizontally; the status bar
            // height is added later in the layout callback.
            topMargin = position.y
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = position.x
            if (side == 1){
                // For received messages the right margin is 65sdp plus the popup end margin. For
                // example, 130 px plus 16 px gives 146 px, against 16 px for sent messages.
                rightMargin = context.resources.getDimension(com.intuit.sdp.R.dimen._65sdp)
                    .toInt() + context.resources.getDimension(R.dimen.chat_popup_margin_end).toInt()
                findViewById<ChatView>(ViewIds.txt_message_body_chat).setTextColor(
                    ThemeHelper.getStrokeColor()
                )
                findViewById<ChatView>(ViewIds.txt_message_body_chat).setIsSend(false)
                findViewById<ChatView>(ViewIds.txt_message_body_chat).setGradientText(false)
                findViewById<ChatView>(ViewIds.txt_message_body_chat).setMessageType(
                    chatView.getTypeMessage(),
                    false
                )
            }else{
                rightMargin = context.resources.getDimension(R.dimen.chat_popup_margin_end).toInt()
                findViewById<ChatView>(ViewIds.txt_message_body_chat).setIsSend(true)
                findViewById<ChatView>(ViewIds.txt_message_body_chat).setGradientText(false)
                findViewById<ChatView>(ViewIds.txt_message_body_chat).setMessageType(
                    chatView.getTypeMessage(),
                    true
                )
            }
        }

        // Place the message text and the reaction bar once the text has been measured
        val vto = findViewById<ChatView>(ViewIds.txt_message_body_chat).viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A zero height means the text is not measured yet, so the listener stays attached
                // and waits for a later pass.
                if (findViewById<ChatView>(ViewIds.txt_message_body_chat).measuredHeight > 0) {
                    // The listener is removed before the margins change, so later layout passes
                    // cannot add the status bar height again.
                    findViewById<ChatView>(ViewIds.txt_message_body_chat).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The status bar add and subtract on params cancel out, and only the bar moves
                    // down. For example, y 400, item height 72 and status bar 24 put the text top
                    // at 472 and the bar top at 424.
                    params.topMargin = (position.y + context.resources
                        .getDimension(com.hal.mnger.os.R.dimen.height_item_list_message)).toInt()
                    params.topMargin += StatusBarHelper.getStatusBarHeight(context)
                    paramScrollView.topMargin += StatusBarHelper.getStatusBarHeight(context)
                    params.topMargin -= StatusBarHelper.getStatusBarHeight(context)
                    findViewById<ChatView>(ViewIds.txt_message_body_chat).layoutParams = params
                    findViewById<LinearLayout>(ViewIds.linear_reaction).layoutParams = paramScrollView
                    // The bubble is redrawn after the new params so its shape fits the placed
                    // text.
                    findViewById<ChatView>(ViewIds.txt_message_body_chat).refreshBubble()
                }
            }
        })
    }

    private fun showMoreDialog() {
        DetailDialog(context, bodyChat, messageBody).apply {
            // The detail dialog is anchored to the bottom edge, spans the full width and slides in
            // with the animation_up style.
            window?.attributes?.gravity = Gravity.BOTTOM
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The window draws no background of its own.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.windowAnimations = com.hal.mnger.os.R.style.animation_up
        }.show()
    }
}
