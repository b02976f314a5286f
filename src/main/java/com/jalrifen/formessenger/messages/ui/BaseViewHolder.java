package com.jalrifen.formessenger.messages.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import b.d.b.g;

/**
 * Base holder for list rows. T is the item type.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.w {

    public BaseViewHolder(View itemView) {
        super(itemView);
        g.b(itemView, "itemView");
    }
}
