/*
 * Pages through MessageChatModel records from an auto-updating Realm collection, one image per
 * page, loaded from each message's MMS link with Glide. Clicks on a page go to an optional
 * Listener through ItemClickListener, which reads the listener only when clicked.
 */
package com.jalrifen.formessenger.messages.ui.imagepager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.MessageChatModel;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public final class ImagePagerAdapter extends RealmRecyclerViewAdapter<MessageChatModel, RecyclerView.ViewHolder> {

    public Listener listener;

    public ImagePagerAdapter(OrderedRealmCollection<MessageChatModel> data) {
        super(data, true);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImagePageHolder holder = (ImagePageHolder)viewHolder;

        MessageChatModel data = getItem(position);
        // A null item leaves the page as it was last bound, with its old click handler.
        if (data != null) {
            String linkMMS = data.getLinkMMS();
            // Messages without an MMS link get an empty page, with the click handler below.
            if (linkMMS != null) {
                Glide.with(holder.itemView.getContext()).load(linkMMS).into(holder.image);
            } else {
                // Clearing cancels any earlier load into this recycled view, so an image for a
                // previous item cannot land here afterwards; nulling the drawable then removes the
                // one already shown.
                Glide.clear(holder.image);
                holder.image.setImageDrawable(null);
            }

            View view = holder.itemView;
            view.setOnClickListener((View.OnClickListener)new ItemClickListener(this, holder, data, position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.gallery_image_page, viewGroup, false);
        return (RecyclerView.ViewHolder)new ImagePageHolder(view);
    }

    public interface Listener {
        void onItemSelected(MessageChatModel data);
    }
}
