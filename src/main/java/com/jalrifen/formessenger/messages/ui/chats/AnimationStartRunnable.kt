package com.jalrifen.formessenger.messages.ui.chats

import android.view.View

import androidx.fragment.app.FragmentActivity

import com.jalrifen.formessenger.messages.views.ChatView
import com.jalrifen.formessenger.messages.views.MessengerEditText
import com.jalrifen.formessenger.messages.views.MessengerTextView

class AnimationStartRunnable(private val presenter: ChatPresenter, private val activity: FragmentActivity
                             , private val view: View, private val text: MessengerEditText, private val chatView: ChatView,
                             private val textView: MessengerTextView) : Runnable {
    override fun run() {
        // Both views post one of these, and they share readyCount. The popup animates only on
        // the run that makes it exactly 2, and a third run does nothing.
        presenter.readyCount++

        if (presenter.readyCount == 2) {
            ChatPresenter.animateSendPopup(presenter, activity, view, text, chatView, textView)
        }
    }
}
