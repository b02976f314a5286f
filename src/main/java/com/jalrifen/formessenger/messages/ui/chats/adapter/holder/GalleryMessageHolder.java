/*
 * Holds the two views of one gallery item, a square image and a done marker, each looked up once
 * when the holder is built.
 */
package com.jalrifen.formessenger.messages.ui.chats.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.model.GalleryModel;
import com.jalrifen.formessenger.messages.ui.BaseViewHolder;
import com.jalrifen.formessenger.messages.views.SquareImageView;

public final class GalleryMessageHolder extends BaseViewHolder<GalleryModel> {

    /**
     * Field initializers run after super(itemView) returns, so these lookups see the item view.
     */
    public final SquareImageView galleryImage = (SquareImageView) itemView.findViewById(R.id.img_gallery);
    public final ImageView doneImage = (ImageView) itemView.findViewById(R.id.img_done);

    public GalleryMessageHolder(View itemView) {
        super(itemView);
    }
}
