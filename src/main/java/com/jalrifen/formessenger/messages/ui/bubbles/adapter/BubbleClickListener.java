/*
 * Forwards a tap on one gradient bubble row to the adapter's listener, passing the color that was
 * parsed when that row was bound.
 */
package com.jalrifen.formessenger.messages.ui.bubbles.adapter;

import android.view.View;

final class BubbleClickListener implements View.OnClickListener {
    final GradientBubbleAdapter adapter;
    final int color;
    final int position;

    @Override
    public final void onClick(View it) {
        this.adapter.clickListener.onBubbleClicked(this.color);
    }

    BubbleClickListener(GradientBubbleAdapter adapter, int color, int position) {
        this.adapter = adapter;
        this.color = color;
        this.position = position;
    }
}
