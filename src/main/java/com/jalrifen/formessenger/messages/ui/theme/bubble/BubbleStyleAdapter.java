/*
 * Lists ThemeColor entries as sample chat bubbles in a RecyclerView and reports the tapped one to
 * OnStyleSelectListener. The caller fills the public styles list and must notify the adapter. Each
 * row inflates item_bubble_view, whose ChatView is put in select mode once when the holder is
 * made. That view is restyled from the entry's colorIndex on each bind.
 */
package com.jalrifen.formessenger.messages.ui.theme.bubble;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.ThemeColor;
import com.jalrifen.formessenger.messages.views.ChatView;

import java.util.ArrayList;

public final class BubbleStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<ThemeColor> styles;
    OnStyleSelectListener listener;
    public BubbleStyleAdapter(OnStyleSelectListener onListenerStyleBubble) {
        Intrinsics.checkParameterIsNotNull(onListenerStyleBubble, "onListenerStyleBubble");
        this.listener = onListenerStyleBubble;
        this.styles = new ArrayList<>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId = R.layout.item_bubble_view;
        View view = inflater.inflate(layoutId, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return (RecyclerView.ViewHolder) (new BubbleViewHolder(view));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Indexes styles directly, so position must stay within its current size.
        final ThemeColor style = this.styles.get(position);
        Intrinsics.checkExpressionValueIsNotNull(style, "arrayStyles[position]");
        Intrinsics.checkParameterIsNotNull(style, "bubbleChat");
        ((BubbleViewHolder) holder).bubbleView.setStyle(style.colorIndex);
        // Only colorIndex is used for display, but the whole ThemeColor is passed on tap. The
        // listener is replaced on every bind, so a recycled row reports its current entry.
        holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BubbleStyleAdapter.this.listener.onStyleSelected(style);
            }
        }));
    }

    @Override
    public final int getItemCount() {
        return this.styles.size();
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(ThemeColor style);
    }

    public static final class BubbleViewHolder extends RecyclerView.ViewHolder {
        final ChatView bubbleView;

        public BubbleViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            this.bubbleView = (ChatView) view.findViewById(R.id.txt_body_chat);
            // Set once per holder, because holders are reused for whichever rows they are bound to
            // later.
            this.bubbleView.setSelectBubble(true);
        }
    }
}
