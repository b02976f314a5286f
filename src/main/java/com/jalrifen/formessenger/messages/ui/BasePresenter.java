/*
 * Base presenter that holds the attached view and a CompositeDisposable for subscriptions.
 * attachView takes a non-null view. destroy disposes the held subscriptions and leaves view null
 * until attachView is called again.
 */
package com.jalrifen.formessenger.messages.ui;

import kotlin.jvm.internal.Intrinsics;

public class BasePresenter<V extends MessageView> {

    private com.jalrifen.formessenger.messages.data.ConversationLoader helper = new com.jalrifen.formessenger.messages.data.ConversationLoader();

    public V view;
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public final void destroy() {
        // Dispose all held subscriptions while keeping the container usable
        this.disposables.clear();
        this.view = null;
    }

    public final void attachView(V view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
    }

}
