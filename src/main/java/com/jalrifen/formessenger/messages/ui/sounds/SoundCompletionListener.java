/*
 * Releases the fragment's MediaPlayer when a sound finishes, so a finished player is not held
 * until the next selection or release.
 */
package com.jalrifen.formessenger.messages.ui.sounds;

import android.media.MediaPlayer;

final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundFragment fragment;

    @Override
    public final void onCompletion(MediaPlayer it) {
        SoundFragment.onPlaybackComplete(this.fragment);
    }

    SoundCompletionListener(SoundFragment fragment) {
        this.fragment = fragment;
    }
}
