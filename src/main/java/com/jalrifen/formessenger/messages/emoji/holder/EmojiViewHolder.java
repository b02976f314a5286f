/*
 * Holds the emoji TextView of one row and makes the row clickable and focusable, with the theme's
 * touch feedback as its background.
 */
package com.jalrifen.formessenger.messages.emoji.holder;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;

public final class EmojiViewHolder extends RecyclerView.ViewHolder {
    public final TextView emojiText;

    public EmojiViewHolder(View itemView) {
        super(itemView);
        // The inflated layout is expected to hold a TextView with id tv_emoji; the adapter writes
        // every label into it.
        View view = itemView.findViewById(R.id.tv_emoji);
        this.emojiText = (TextView)view;
        itemView.setClickable(true);
        itemView.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue value = new TypedValue();
            Context context = itemView.getContext();
            // Resolving with references followed yields the drawable resource id of
            // selectableItemBackground, which becomes the row background on API 21 and above.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            itemView.setBackgroundResource(value.resourceId);
        }

    }
}
