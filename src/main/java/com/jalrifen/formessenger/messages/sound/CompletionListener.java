package com.jalrifen.formessenger.messages.sound;

import android.media.MediaPlayer;

import b.d.a.b_2;

// Reports -1 to the callback once playback has finished.
final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final b_2 callback;

    CompletionListener(b_2 callback) {
       super();
       this.callback = callback;
    }

    @Override
    public final void onCompletion(MediaPlayer it) {
       // Always passes -1, whichever player finished.
       this.callback.a(Integer.valueOf(-1));
    }
 }
