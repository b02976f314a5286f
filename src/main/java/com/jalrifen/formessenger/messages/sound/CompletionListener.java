/*
 * Bridges MediaPlayer's completion event to a Kotlin one-argument callback. SoundPlayer creates
 * one per playback and registers it after starting the player.
 */
package com.jalrifen.formessenger.messages.sound;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function1;

// Reports -1 to the callback once playback has finished.
final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final Function1 callback;

    CompletionListener(Function1 callback) {
       super();
       this.callback = callback;
    }

    @Override
    public final void onCompletion(MediaPlayer it) {
       // The MediaPlayer argument is ignored. SoundPlayer.state is not touched here, so it stays 0
       // after the sound ends, and the next play call still stops and releases this player.
       this.callback.invoke(Integer.valueOf(-1));
    }
 }
