/*
 * Lists font names, each with a radio button, in a RecyclerView, and keeps one selected row.
 * Callers set the public fonts list and selectedPosition. Each bind writes the name, checks the
 * radio button only when the holder's adapter position equals selectedPosition, and attaches a
 * FontClickListener. That listener updates selectedPosition, reports the font, then redraws every
 * row so the previous choice is unchecked.
 */
package com.jalrifen.formessenger.messages.ui.font.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter {
    public ArrayList<String> fonts;
    /**
     * Index of the checked row. It is 0 by default, so the first font is checked until a caller or
     * a click changes it; a value outside the list checks no row.
     */
    public int selectedPosition;
    FontAdapter.OnFontSelectedListener listener;

    public interface OnFontSelectedListener {
        void onFontSelected(String fontName, int position);
    }

    @Override
    public final int getItemCount() {
        return this.fonts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder fontHolder = (FontViewHolder) holder;
        Intrinsics.checkParameterIsNotNull(fontHolder, "holder");
        Object item = this.fonts.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "arrayFonts[position]");
        String font = (String) item;
        int selected = this.selectedPosition;
        Intrinsics.checkParameterIsNotNull(font, "data");
        RadioButton radioButton = fontHolder.radioButton;
        Intrinsics.checkExpressionValueIsNotNull(radioButton, "radioButtonFont");
        // Uses getAdapterPosition rather than the position argument; the two match during a normal
        // bind, and a holder with no position (NO_POSITION, -1) stays unchecked unless
        // selectedPosition is also -1.
        radioButton.setChecked(selected == fontHolder.getAdapterPosition());
        MessengerTextView tv = fontHolder.fontName;
        Intrinsics.checkExpressionValueIsNotNull(tv, "txtNameFont");
        tv.setText((CharSequence) font);
        // The listener captures the index and the name together at bind time, so the reported pair
        // always belongs to the same row.
        fontHolder.itemView.setOnClickListener((View.OnClickListener) (new FontClickListener(this, position, font)));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return (RecyclerView.ViewHolder) new FontAdapter.FontViewHolder(view);
    }

    public FontAdapter(FontAdapter.OnFontSelectedListener onListenerFonts) {
        super();
        Intrinsics.checkParameterIsNotNull(onListenerFonts, "onListenerFonts");
        this.listener = onListenerFonts;
        this.fonts = new ArrayList<>();
    }

    public static final class FontViewHolder extends RecyclerView.ViewHolder {
        final MessengerTextView fontName;
        final RadioButton radioButton;

        public FontViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            this.fontName = (MessengerTextView) itemView.findViewById(R.id.txt_name_font);
            this.radioButton = (RadioButton) itemView.findViewById(R.id.radio_button_font);
        }
    }
}
