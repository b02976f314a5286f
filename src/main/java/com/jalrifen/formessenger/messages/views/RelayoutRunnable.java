/*
 * Wraps `ChatView.relayout` in a `Runnable`, so the audio control's layout can be recomputed from
 * a queue.
 */
package com.jalrifen.formessenger.messages.views;

public final class RelayoutRunnable implements Runnable {

    public RelayoutRunnable(ChatView view) {
        this.view = view;
    }

    final ChatView view;

    @Override
    public final void run() {
        ChatView.relayout(view);
    }
}
