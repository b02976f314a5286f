/*
 * Imports conversations and chats from the data-layer loader into Realm on first run, with a
 * progress bar shown while it works. The method starts two single-result loads one after the
 * other, and each load's observer stores its own list in a Realm transaction. Both observers
 * increment the shared counter, and the "key_load_data_success" preference is set only by
 * whichever success brings it to two. Errors are sent to the attached view, if there is one, as
 * log text.
 */
package com.jalrifen.formessenger.messages.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.ui.BasePresenter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;

public final class ConversationLoader extends BasePresenter<MainView> {
    // The loads stored so far; the import is done once both are.
    private int loadsStored;

    // Copies conversations and messages into Realm once; the load stored last marks the import as done.
    public final void loadConversations(final Context context, final Realm realm, final ProgressBar progressBar) {
        // The preference gates the whole import: once it is true, this method touches neither the
        // progress bar nor Realm.
        if (!AppPreferences.Companion.getInstance().getBoolean("key_load_data_success", false)) {
            // The bar is shown before either load starts, and only the chats observer hides it
            // again, on success or on error.
            progressBar.setVisibility(View.VISIBLE);
            // The data-package class has the same simple name as this presenter, so it has to be
            // named in full here.
            com.jalrifen.formessenger.messages.data.ConversationLoader.loadConversations(context)
                    .subscribe(new SingleObserver() {
                        @Override
                        public final void onSubscribe(Disposable disposable) {
                            // The subscription joins the presenter's other disposables, so it is
                            // held with them rather than lost.
                            ConversationLoader.this.disposables.add(disposable);
                        }

                        @Override
                        public final void onSuccess(Object o) {
                            // The cast assumes the load emits an ArrayList; any other type throws
                            // ClassCastException here, before Realm is touched.
                            ArrayList value = (ArrayList) o;
                            realm.beginTransaction();
                            realm.insert((Collection) value);
                            realm.commitTransaction();
                            // The pre-increment makes the order of the two loads irrelevant. If
                            // conversations finish first, the counter goes 0→1 here and chats then
                            // take it to 2; the reverse order works the same way. If either load
                            // fails, the counter never reaches 2 and the flag stays false.
                            if (++loadsStored == 2) {
                                AppPreferences.Companion.getInstance().putBoolean("key_load_data_success", true);
                            }
                        }

                        @Override
                        public final void onError(Throwable e) {
                            // The view is read into a local before the null check because the
                            // presenter may have no view attached when the error arrives.
                            MainView view = ConversationLoader.this.view;
                            if (view != null) {
                                view.logMessage(e.toString());
                            }
                        }
                    });
            com.jalrifen.formessenger.messages.data.ConversationLoader.loadChats(context)
                    .subscribe(new SingleObserver() {
                        @Override
                        public final void onSubscribe(Disposable disposable) {
                            ConversationLoader.this.disposables.add(disposable);
                        }

                        @Override
                        public final void onSuccess(Object o) {
                            ArrayList value = (ArrayList) o;
                            realm.beginTransaction();
                            realm.insert((Collection) value);
                            realm.commitTransaction();
                            // Only this load hides the progress bar, whatever the conversations
                            // load did; the flag waits for both.
                            if (++loadsStored == 2) {
                                AppPreferences.Companion.getInstance().putBoolean("key_load_data_success", true);
                            }
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onError(Throwable e) {
                            // The bar is hidden on failure too, so a failed chats load does not
                            // leave the spinner showing.
                            progressBar.setVisibility(View.GONE);
                            MainView view = ConversationLoader.this.view;
                            if (view != null) {
                                view.logMessage(e.toString());
                            }
                        }
                    });
        }
    }
}
