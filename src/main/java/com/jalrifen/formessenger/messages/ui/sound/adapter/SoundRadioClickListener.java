/*
 * Handles a tap on a row's radio button itself and does the same as a whole-row tap. It stores the
 * position as the adapter's selection and notifies the listener. It then rebinds all rows, because
 * a radio button checks itself on its own without unchecking the others.
 */
package com.jalrifen.formessenger.messages.ui.sound.adapter;

import android.view.View;

import com.jalrifen.formessenger.messages.model.SoundModel;

final class SoundRadioClickListener implements View.OnClickListener {
    final SoundListAdapter adapter;
    final int position;
    final SoundModel sound;
    SoundRadioClickListener(SoundListAdapter soundListAdapter, int positionValue, SoundModel soundValue) {
        adapter = soundListAdapter;
        position = positionValue;
        sound = soundValue;
    }

    @Override
    public final void onClick(View view) {
        SoundListAdapter soundListAdapter = this.adapter;
        soundListAdapter.selectedPosition = this.position;
        soundListAdapter.listener.onSoundSelected(this.sound, this.position);
        this.adapter.notifyDataSetChanged();
    }
}
