/*
 * Shows a list of gallery models as image tiles, loaded with Glide, and marks selected ones with a
 * check image. The item list is public and filled from outside. Selection flags live on the models
 * themselves. The per-item ItemClickListener toggles them, reports each change to the Listener
 * given at construction, and records the last clicked index in selectedPosition.
 */
package com.jalrifen.formessenger.messages.ui.chats.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.GalleryModel;
import com.jalrifen.formessenger.messages.ui.chats.adapter.holder.GalleryMessageHolder;

import java.util.ArrayList;

public final class ChatsGalleryAdapter extends RecyclerView.Adapter {

    public ArrayList<GalleryModel> items;


    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GalleryMessageHolder holder = (GalleryMessageHolder)viewHolder;
        GalleryModel galleryModel = items.get(position);


        // if current item selected
        if(galleryModel.isSelected == true) {
            ImageView imgDone = holder.doneImage;
            imgDone.setVisibility(View.VISIBLE);
        } else {
            ImageView imgDone = holder.doneImage;
            imgDone.setVisibility(View.GONE);
        }


        Context context = holder.itemView.getContext();
        Glide.with(context).load(galleryModel.uriPhoto).into(holder.galleryImage);

        View view = holder.itemView;
        // A new listener is set on every bind, capturing this position and model, so a recycled
        // view always clicks for the item it currently shows.
        view.setOnClickListener((View.OnClickListener)new ItemClickListener(this, position, galleryModel));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_gallery, viewGroup, false);
        return (RecyclerView.ViewHolder)new GalleryMessageHolder(view);
    }

    /**
     * Resets every model's flag and redraws all rows. With an empty list the loop is skipped but
     * the refresh still runs, and selectedPosition is left unchanged.
     */
    public final void clearSelection() {
        int i = 0;
        int imagesQty = this.items.size();

        if (imagesQty > 0) {
            do {
                ((GalleryModel) this.items.get(i)).isSelected = false;
            } while(++i < imagesQty);
        }

        this.notifyDataSetChanged();
    }

    public ChatsGalleryAdapter(Listener onListenerItemGallery) {
        super();
        this.listener = onListenerItemGallery;
        this.items = new ArrayList<GalleryModel>();
    }

    ChatsGalleryAdapter.Listener listener;
    /**
     * Index of the last clicked item, starting at 0; ItemClickListener clears that item's flag
     * when a different item is clicked.
     */
    int selectedPosition;

    public interface Listener {
        void onSelectionChanged(GalleryModel galleryModel, boolean isSelected);
    }
}
