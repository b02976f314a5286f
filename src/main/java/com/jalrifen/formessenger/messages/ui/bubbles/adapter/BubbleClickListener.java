package com.jalrifen.formessenger.messages.ui.bubbles.adapter;

import android.view.View;

/**
 * Forwards only the captured color to the adapter's listener. The stored position is never read
 * here.
 */
final class BubbleClickListener implements View.OnClickListener {
    final GradientBubbleAdapter this$0;
    final int $color;
    final int $position;

    @Override
    public final void onClick(View it) {
        this.this$0.clickListener.onBubbleClicked(this.$color);
    }

    BubbleClickListener(GradientBubbleAdapter adapter, int color, int position) {
        this.this$0 = adapter;
        this.$color = color;
        this.$position = position;
    }
}
