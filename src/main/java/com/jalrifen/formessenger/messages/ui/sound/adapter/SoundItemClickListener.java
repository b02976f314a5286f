/*
 * Handles a tap on a whole sound row. It stores the row's position as the adapter's selection and
 * reports the sound and position to the adapter's listener. It then rebinds every row, so only the
 * chosen row's radio button stays checked.
 */
package com.jalrifen.formessenger.messages.ui.sound.adapter;

import android.view.View;

import com.jalrifen.formessenger.messages.model.SoundModel;

final class SoundItemClickListener implements View.OnClickListener {
    final SoundListAdapter adapter;
    final int position;
    final SoundModel sound;

    SoundItemClickListener(SoundListAdapter soundListAdapter, int positionValue, SoundModel soundValue) {
        adapter = soundListAdapter;
        position = positionValue;
        sound = soundValue;
    }

    @Override
    public final void onClick(View view) {
        SoundListAdapter soundListAdapter = this.adapter;
        soundListAdapter.selectedPosition = this.position;
        soundListAdapter.listener.onSoundSelected(this.sound, this.position);
        // The full refresh is what unchecks the previously selected row. Rebinding only this row
        // would leave two radio buttons checked.
        this.adapter.notifyDataSetChanged();
    }
}
