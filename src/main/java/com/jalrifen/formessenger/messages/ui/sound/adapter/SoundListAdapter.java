/*
 * Lists sounds as rows that each show a name and a radio button, with one row selected at a time.
 * Rows are inflated in onCreateViewHolder and filled in onBindViewHolder, which also attaches a
 * fresh pair of click listeners to each row. Both listeners write selectedPosition back into this
 * adapter, call SoundSelectListener, and force a full rebind, so the radio states always follow
 * selectedPosition.
 */
package com.jalrifen.formessenger.messages.ui.sound.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.SoundModel;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import java.util.ArrayList;

public final class SoundListAdapter extends RecyclerView.Adapter {
    /**
     * An int field starts at 0, so before any click the first row shows as checked if the list is
     * not empty.
     */
    public int selectedPosition;
    SoundSelectListener listener;
    /**
     * Starts empty. Callers fill this list directly and must notify the adapter themselves.
     */
    public ArrayList<SoundModel> sounds;
    public SoundListAdapter(SoundSelectListener onListenerSounds) {
        super();
        this.listener = onListenerSounds;
        this.sounds = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        return this.sounds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SoundViewHolder holder = (SoundViewHolder)viewHolder;
        Object item = this.sounds.get(position);
        SoundModel sound = (SoundModel)item;
        int selectedPosition = this.selectedPosition;
        // Checked only when this holder's current adapter position equals the stored selection.
        // For example, with selectedPosition 2, only the third row's button is checked.
        holder.radioButton.setChecked(selectedPosition == holder.getAdapterPosition());
        MessengerTextView nameView = holder.nameText;
        nameView.setText((CharSequence)sound.nameSound);
        // The listener captures this bind's position and sound. Each rebind replaces it, so a
        // recycled view never reports its old row.
        holder.itemView.setOnClickListener((View.OnClickListener)(new SoundItemClickListener(this, position, sound)));
        holder.radioButton.setOnClickListener((View.OnClickListener)(new SoundRadioClickListener(this, position, sound)));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false);
        return (RecyclerView.ViewHolder)(new SoundViewHolder(view));
    }

    public static final class SoundViewHolder extends RecyclerView.ViewHolder {
        final MessengerTextView nameText;
        final RadioButton radioButton;

        public SoundViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.txt_name_sound);
            RadioButton button = view.findViewById(R.id.radio_button_sound);
            this.radioButton = button;
        }
    }

    public interface SoundSelectListener {
        void onSoundSelected(SoundModel model, int position);
    }
}
