/*
 * Holds the zoomable PhotoView of one pager page, looked up by id and kept in an ImageView field
 * that Glide loads into.
 */
package com.jalrifen.formessenger.messages.ui.imagepager;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalrifen.formessenger.messages.R;

public final class ImagePageHolder extends RecyclerView.ViewHolder {

    public ImagePageHolder(View view) {
        super(view);

        PhotoView img_page_photoview = (PhotoView) view.findViewById(R.id.image);
        this.image = img_page_photoview;
    }

    ImageView image;
}
