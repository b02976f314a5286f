package com.jalrifen.formessenger.messages.ui.chats.contacts;

import b.d.b.g;

import com.jalrifen.formessenger.messages.ui.BasePresenter;

import io.b.l;

import java.util.ArrayList;

/**
 * Presenter for the contacts screen; results reach the view only while one is attached.
 */
public final class ContactsPresenter extends BasePresenter<ContactsView> {

    public final class ContactsObserver implements l {
        final ContactsPresenter presenter;

        ContactsObserver(ContactsPresenter presenter) {
            this.presenter = presenter;
        }

		@Override
		public final void a(io.b.b.b_2 disposable) {
			g.b(disposable, "d");
			presenter.disposables.a(disposable);
		}

		@Override
		public final void a(Object o) {
			ArrayList list = (ArrayList) o;
			g.b(list, "value");
			ContactsView view = (ContactsView) presenter.view;
			// The view may be gone when results arrive; the contact list or error is then dropped
			// without notice.
			if (view != null) {
				view.showContacts(list);
			}
		}

		@Override
		public final void a(Throwable e) {
			g.b(e, "e");
			ContactsView view = (ContactsView) presenter.view;
			if (view != null) {
				view.logMessage(e.toString());
			}
		}
	}
}
