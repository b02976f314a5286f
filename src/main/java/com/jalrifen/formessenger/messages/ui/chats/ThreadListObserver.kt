/*
 * Handles one loaded list of gallery models. Its subscription is added to the presenter's
 * disposables, success hands the list to the attached view, and an error is only logged through
 * the view.
 */
package com.jalrifen.formessenger.messages.ui.chats

import com.jalrifen.formessenger.messages.model.GalleryModel

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class ThreadListObserver(private val presenter: ChatPresenter) : SingleObserver<ArrayList<GalleryModel>> {
    override fun onSubscribe(d: Disposable) {
        presenter.disposables.add(d)
    }

    override fun onSuccess(value: ArrayList<GalleryModel>) {
        presenter.view?.onMessagesLoaded(value)
    }

    override fun onError(e: Throwable) {
        presenter.view?.logMessage(e.toString())
    }
}
