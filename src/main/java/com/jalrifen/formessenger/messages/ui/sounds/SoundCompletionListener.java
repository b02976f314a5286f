package com.jalrifen.formessenger.messages.ui.sounds;

import android.media.MediaPlayer;

/**
 * Releases the fragment's player when playback reaches the end, so a finished sound keeps no
 * player alive.
 */
final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundFragment this$0;

    @Override
    public final void onCompletion(MediaPlayer it) {
        SoundFragment.access$onPlaybackComplete(this.this$0);
    }

    SoundCompletionListener(SoundFragment fragment) {
        this.this$0 = fragment;
    }
}
