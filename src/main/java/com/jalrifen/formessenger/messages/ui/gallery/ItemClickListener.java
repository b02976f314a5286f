/*
 * Click handler for one tile of GalleryAdapter, passing the model captured at bind time to the
 * adapter's listener.
 */
package com.jalrifen.formessenger.messages.ui.gallery;

import android.view.View;

import com.jalrifen.formessenger.messages.model.MessageChatModel;

final class ItemClickListener implements View.OnClickListener {

    ItemClickListener(GalleryAdapter galleryAdapter, GalleryViewHolder galleryViewHolder, MessageChatModel messageChatModel, int position) {
        this.adapter = galleryAdapter;
        this.holder = galleryViewHolder;
        this.item = messageChatModel;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The listener is read at click time, not at bind time, so one assigned after binding
        // still receives clicks; with none set the click is ignored.
        GalleryAdapter.Listener listener = this.adapter.listener;
        if (listener != null) {
            listener.onItemSelected(this.item);
        }
    }

    final GalleryAdapter adapter;
    final GalleryViewHolder holder;
    final MessageChatModel item;
    final int position;
}
