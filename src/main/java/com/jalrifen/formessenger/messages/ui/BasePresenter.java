package com.jalrifen.formessenger.messages.ui;

import b.d.b.g;

public class BasePresenter<V extends MessageView> {

    private com.jalrifen.formessenger.messages.data.ConversationLoader helper = new com.jalrifen.formessenger.messages.data.ConversationLoader();

    public V view;
    public io.b.b.a_2 disposables = new io.b.b.a_2();

    public final void destroy() {
        // Dispose all held subscriptions while keeping the container usable
        io.b.b.a_2 composite = this.disposables;
        if (!composite.b) {
            io.b.e.i.c_2<io.b.b.b_2> resources = null;
            boolean disposedMeanwhile;
            synchronized (composite) {
                disposedMeanwhile = composite.b;
                if (!disposedMeanwhile) {
                    resources = composite.a;
                    composite.a = null;
                }
            }
            if (!disposedMeanwhile) {
                io.b.b.a_2.a(resources);
            }
        }
        // After destroy the view stays null until attachView is called again.
        this.view = null;
    }

    public final void attachView(V view) {
        // Replaces any view attached earlier.
        g.b(view, "view");
        this.view = view;
    }

}
