/*
 * Click handler for one image page, forwarding the message captured at bind time to the pager
 * adapter's listener; with no listener set the click does nothing.
 */
package com.jalrifen.formessenger.messages.ui.imagepager;

import android.view.View;

import com.jalrifen.formessenger.messages.model.MessageChatModel;

final class ItemClickListener implements View.OnClickListener {

    ItemClickListener(ImagePagerAdapter imagePagerAdapter, ImagePageHolder imagePageHolder, MessageChatModel messageChatModel, int position) {
        this.adapter = imagePagerAdapter;
        this.holder = imagePageHolder;
        this.item = messageChatModel;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Reading the listener here lets one assigned after binding take effect.
        ImagePagerAdapter.Listener listener = this.adapter.listener;
        if (listener != null) {
            listener.onItemSelected(this.item);
        }
    }

    final ImagePagerAdapter adapter;
    final ImagePageHolder holder;
    final MessageChatModel item;
    final int position;
}
