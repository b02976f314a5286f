package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import b.d.b.g;

/**
 * Plain RecyclerView: the onLayout override only calls super, so layout behaves exactly as in the
 * base class.
 */
public final class RecyclerViewChat extends RecyclerView {
    public RecyclerViewChat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        g.b(context, "context");
        g.b(attributeSet, "attrs");
    }

    public RecyclerViewChat(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        g.b(context, "context");
        g.b(attributeSet, "attrs");
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
