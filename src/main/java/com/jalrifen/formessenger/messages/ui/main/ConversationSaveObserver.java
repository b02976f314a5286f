/*
 * Receives a loaded list and saves it into Realm through insertOrUpdate, inside an asynchronous
 * transaction. The subscription goes into the loader's disposables, and errors reach the loader's
 * view as log text when a view is attached.
 */
package com.jalrifen.formessenger.messages.ui.main;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import java.util.ArrayList;

public final class ConversationSaveObserver implements SingleObserver {
    final ConversationLoader loader;
    final Realm realm;

    /**
     * Package-private, so only code in this package can build one for a loader.
     */
    ConversationSaveObserver(ConversationLoader loader, Realm realm) {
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
        // The transaction runs asynchronously, and the write goes through the transaction's own
        // Realm instance rather than the field.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                // insertOrUpdate overwrites stored objects that share a primary key instead of
                // failing on them.
                transactionRealm.insertOrUpdate(list);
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
