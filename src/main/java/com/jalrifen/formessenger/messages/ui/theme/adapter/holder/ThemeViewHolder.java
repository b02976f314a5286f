/*
 * Holds the theme name text and preview image for one theme row. Both are looked up by id once,
 * when the holder is created, so an adapter can rebind them without searching the row layout
 * again.
 */
package com.jalrifen.formessenger.messages.ui.theme.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class ThemeViewHolder extends RecyclerView.ViewHolder {
    public final MessengerTextView nameText;
    public final ImageView themeImage;

    public ThemeViewHolder(View view) {
        super(view);
        this.nameText = (MessengerTextView) view.findViewById(R.id.txt_name_theme);
        this.themeImage = (ImageView) view.findViewById(R.id.img_theme);
    }
}
