/*
 * Receives a loaded list and writes it into Realm with a plain insert, inside an asynchronous
 * transaction. The subscription is registered in the loader's disposables, and errors are passed
 * to the loader's view as log text when a view is attached.
 */
package com.jalrifen.formessenger.messages.ui.main;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import java.util.ArrayList;

public final class ConversationSaveFallbackObserver implements SingleObserver {
    final ConversationLoader loader;
    final Realm realm;

    /**
     * Package-private, so only code in this package can pair it with a loader and a Realm.
     */
    ConversationSaveFallbackObserver(ConversationLoader loader, Realm realm) {
        this.loader = loader;
        this.realm = realm;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        loader.disposables.add(disposable);
    }

    @Override
    public final void onSuccess(Object o) {
        final ArrayList list = (ArrayList) o;
        // The async transaction runs off the calling thread, so the list is written through the
        // Realm instance it passes in, not the field.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                // insert only adds objects; it does not merge them with stored rows the way
                // insertOrUpdate does.
                transactionRealm.insert(list);
            }
        });
    }

    @Override
    public final void onError(Throwable e) {
        MainView view = loader.view;
        if (view != null) {
            view.logMessage(e.toString());
        }
    }
}
