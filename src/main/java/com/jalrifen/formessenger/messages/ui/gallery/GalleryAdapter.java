/*
 * Shows image attachments of MessageChatModel records from a Realm collection as tiles and
 * forwards tile clicks to an optional Listener. Passing true to the Realm adapter turns on
 * auto-update, so the list refreshes as the collection changes. Each bind creates a fresh
 * ItemClickListener holding the bound model.
 */
package com.jalrifen.formessenger.messages.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.MessageChatModel;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public final class GalleryAdapter extends RealmRecyclerViewAdapter {

    public Listener listener;

    public GalleryAdapter(OrderedRealmCollection<MessageChatModel> data) {
        super(data, true);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GalleryViewHolder holder = (GalleryViewHolder)viewHolder;
        MessageChatModel messageChatModel = (MessageChatModel) getItem(position);
        // Rows whose item is null keep whatever the view showed before, including its old click
        // handler.
        if (messageChatModel != null) {
            ImageView imgDone = holder.doneImage;
            // This grid has no selection state, so the check mark from the shared item_gallery
            // layout always stays hidden.
            imgDone.setVisibility(View.GONE);
            Glide.with(holder.itemView.getContext()).load(messageChatModel.getLinkMMS()).into(holder.image);
            View view = holder.itemView;
            view.setOnClickListener((View.OnClickListener)new ItemClickListener(this, holder, messageChatModel, position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_gallery, viewGroup, false);
        return (RecyclerView.ViewHolder)new GalleryViewHolder(view);
    }

    public interface Listener {
        void onItemSelected(MessageChatModel messageChatModel);
    }
}
