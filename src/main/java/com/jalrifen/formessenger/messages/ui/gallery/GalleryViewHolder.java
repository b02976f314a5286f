/*
 * Holds the two views of a gallery tile, looked up once by id: the square image the adapter loads
 * into and the check mark image.
 */
package com.jalrifen.formessenger.messages.ui.gallery;

import android.view.View;
import android.widget.ImageView;

import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.ui.BaseViewHolder;
import com.jalrifen.formessenger.messages.views.SquareImageView;

public final class GalleryViewHolder extends BaseViewHolder<MessageChatModel> {

    public GalleryViewHolder(View view) {
        super(view);

        this.image = (SquareImageView)view.findViewById(R.id.img_gallery);
        this.doneImage = (ImageView)view.findViewById(R.id.img_done);
    }

    /**
     * Package-private, read directly by GalleryAdapter while binding.
     */
    final SquareImageView image;
    final ImageView doneImage;

}
