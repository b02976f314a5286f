/*
 * Loads the contact list through ConversationLoader and hands it to the attached ContactsView.
 * loadContacts subscribes a ContactsObserver, which adds the subscription to the presenter's
 * shared disposables. On success it passes the list to showContacts, and on error it passes the
 * throwable's text to logMessage. Neither callback does anything when no view is attached.
 */
package com.jalrifen.formessenger.messages.ui.chats.contacts;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.data.ConversationLoader;

import com.jalrifen.formessenger.messages.ui.BasePresenter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public final class ContactsPresenter extends BasePresenter<ContactsView> {

    public final void loadContacts(Context context) {
        ConversationLoader.loadContacts(context).subscribe(new ContactsObserver(this));
    }

    public final class ContactsObserver implements SingleObserver {
        final ContactsPresenter presenter;

        ContactsObserver(ContactsPresenter presenter) {
            this.presenter = presenter;
        }

		@Override
		public final void onSubscribe(Disposable disposable) {
			Intrinsics.checkParameterIsNotNull(disposable, "d");
			presenter.disposables.add(disposable);
		}

		@Override
		public final void onSuccess(Object o) {
			// The emitted value is untyped here, so the raw cast assumes the loader emits an
			// ArrayList.
			ArrayList list = (ArrayList) o;
			Intrinsics.checkParameterIsNotNull(list, "value");
			ContactsView view = (ContactsView) presenter.view;
			if (view != null) {
				view.showContacts(list);
			}
		}

		@Override
		public final void onError(Throwable e) {
			Intrinsics.checkParameterIsNotNull(e, "e");
			ContactsView view = (ContactsView) presenter.view;
			if (view != null) {
				view.logMessage(e.toString());
			}
		}
	}
}
