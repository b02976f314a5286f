package com.jalrifen.formessenger.messages.ui.chats

import com.jalrifen.formessenger.messages.model.MessageChatModel

import io.b.b.b_2
import io.b.l

/**
 * Forwards loaded messages to the view and registers the subscription in presenter.disposables.
 * Errors are only logged.
 */
class ThreadListObserver(private val presenter: ChatPresenter) : l<ArrayList<MessageChatModel>> {
    override fun a(d: b_2) {
        presenter.disposables.a(d)
    }

    override fun a(value: ArrayList<MessageChatModel>) {
        presenter.view?.onMessagesLoaded(value)
    }

    override fun a(e: Throwable) {
        presenter.view?.logMessage(e.toString())
    }
}
