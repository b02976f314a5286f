/*
 * Click handler for one gallery tile: toggles its selection, deselects the previously clicked
 * tile, redraws the list and reports the new state.
 */
package com.jalrifen.formessenger.messages.ui.chats.adapter;

import android.view.View;

import com.jalrifen.formessenger.messages.model.GalleryModel;

final class ItemClickListener implements View.OnClickListener {

    ItemClickListener(ChatsGalleryAdapter chatsGalleryAdapter, int position, GalleryModel galleryModel) {
        this.adapter = chatsGalleryAdapter;
        this.position = position;
        this.item = galleryModel;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.items.get(position).isSelected = !this.adapter.items.get(position).isSelected;

        // Example: with selectedPosition 2, tapping 5 turns item 5 on and item 2 off, the listener
        // gets true, and selectedPosition becomes 5; tapping 5 again only turns it off.
        if (position != this.adapter.selectedPosition) {
            this.adapter.items.get(this.adapter.selectedPosition).isSelected = false;
        }

        // refresh all items
        this.adapter.notifyDataSetChanged();

        this.adapter.listener.onSelectionChanged(this.item, this.adapter.items.get(position).isSelected);

        this.adapter.selectedPosition = position;
    }

    final ChatsGalleryAdapter adapter;
    final int position;
    final GalleryModel item;
}
