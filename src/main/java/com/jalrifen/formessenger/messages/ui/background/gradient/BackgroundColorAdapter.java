/*
 * Shows ColorPalette entries as gradient swatches in a RecyclerView and reports taps to a
 * listener. The caller fills the public backgrounds list and must notify the adapter itself,
 * because the adapter only reads it. Each row inflates item_background_color and paints its
 * gradient image from the palette's colors. A white-tinted gallery icon appears on the first row
 * only. A tap passes the palette and the position it was bound at to OnBackgroundClickListener.
 */
package com.jalrifen.formessenger.messages.ui.background.gradient;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.ColorPalette;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.util.DrawableUtils;

import java.util.ArrayList;

public final class BackgroundColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing data for getItemCount and onBindViewHolder. It starts empty, so nothing shows until
     * entries are added and the adapter is notified.
     */
    public ArrayList<ColorPalette> backgrounds;
    OnBackgroundClickListener listener;

    public interface OnBackgroundClickListener {

        /**
         * Receives the tapped palette and the position captured when that row was last bound.
         */
        void onBackgroundClick(ColorPalette gradientPalette, int index);

    }

    public static final class GradientViewHolder extends RecyclerView.ViewHolder {

        final ImageView gradientImage;

        final ImageView galleryImage;

        /**
         * Looks up both image views once per inflated row and tints the gallery icon white here,
         * so binding only has to toggle its visibility.
         */
        public GradientViewHolder(View view) {
            super(view);

            ImageView galleryImage;

            Intrinsics.checkParameterIsNotNull(view, "itemView");
            this.gradientImage = (ImageView) view.findViewById(R.id.img_gradient_color);
            this.galleryImage = (ImageView) view.findViewById(R.id.img_gallery);

            galleryImage = this.galleryImage;
            Intrinsics.checkExpressionValueIsNotNull(galleryImage, "imgGallery");
            ChatTheme.ThemeHelper.tintImageViews(Color.WHITE, galleryImage);
        }
    }

    public BackgroundColorAdapter(OnBackgroundClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "onListenerBackgrounds");
        this.listener = listener;
        this.backgrounds = new ArrayList<>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int layoutId = R.layout.item_background_color;

        View view = inflater.inflate(layoutId, parent,
            false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return (RecyclerView.ViewHolder) (new GradientViewHolder(view));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Indexes backgrounds directly, so any change to the list must be followed by a notify
        // call or position can fall outside it.
        final ColorPalette colorPalette = (ColorPalette) this.backgrounds.get(position);
        Intrinsics.checkExpressionValueIsNotNull(colorPalette, "arrayGradientColor[position]");
        ImageView galleryImage;
        // Only the first item shows the gallery icon
        if (holder.getAdapterPosition() == 0) {
            galleryImage = ((GradientViewHolder) holder).galleryImage;
            Intrinsics.checkExpressionValueIsNotNull(galleryImage, "imgGallery");
            galleryImage.setVisibility(View.VISIBLE);
        } else {
            // Recycled views can still carry VISIBLE from row 0, so every other row must reset the
            // icon to GONE explicitly.
            galleryImage = ((GradientViewHolder) holder).galleryImage;
            Intrinsics.checkExpressionValueIsNotNull(galleryImage, "imgGallery");
            galleryImage.setVisibility(View.GONE);
        }

        int[] colors = colorPalette.colors;
        Intrinsics.checkParameterIsNotNull(colors, "colors");

        galleryImage = ((GradientViewHolder) holder).gradientImage;
        Intrinsics.checkExpressionValueIsNotNull(galleryImage, "imgBackgroundGradient");
        ImageView gradientImage = ((GradientViewHolder) holder).gradientImage;
        Intrinsics.checkExpressionValueIsNotNull(gradientImage, "imgBackgroundGradient");
        // Builds the drawable from the palette's color array, measured against the gradient view.
        // It is then set as that same view's background, since galleryImage now refers to the
        // gradient view and not the icon.
        Drawable gradientColorDrawable = DrawableUtils.Companion.createGradientDrawable(colors, (View) gradientImage);
        galleryImage.setBackground(gradientColorDrawable);
        // A new listener replaces the previous one on each bind. position is the value at bind
        // time, so the third swatch reports index 2.
        holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BackgroundColorAdapter.this.listener.onBackgroundClick(colorPalette, position);
            }
        }));
    }

    @Override
    public final int getItemCount() {
        return this.backgrounds.size();
    }

}
