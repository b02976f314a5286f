/*
 * Plays one sound at a time through a singleton instance created when Holder first initializes.
 * play tears down any player whose state is 0 or 1. startPlayback then builds a new MediaPlayer,
 * loads and prepares the Uri, starts it and registers a CompletionListener that forwards to the
 * caller's callback. The singleton's player and state fields are shared by every call to play.
 */
package com.jalrifen.formessenger.messages.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.io.IOException;

public final class SoundPlayer {
   public static final SoundPlayer.Companion Companion = new SoundPlayer.Companion((byte) 0);
   /**
    * This class assigns only -1 and 0: 0 once a player has started, and -1 at first and after
    * play's teardown.
    */
   private int state = -1;
   private Uri uri;
   private MediaPlayer player;

   // Stops whatever the shared player is still playing, then plays the given sound on it.
   public static void play(Context context, Uri path, Function1<? super Integer, Unit> callback) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(path, "path");
      Intrinsics.checkParameterIsNotNull(callback, "callback");
      // Checking the state first means a player that was never started, or whose startPlayback
      // failed, is not stopped again.
      if(SoundPlayer.Holder.getInstance().state != -1) {
         SoundPlayer holder = SoundPlayer.Holder.getInstance();
         if(holder.state == 0 || holder.state == 1) {
            MediaPlayer mediaPlayer = holder.player;
            if(mediaPlayer != null) {
               // stop comes before release; after release the player can no longer be used, so its
               // reference is cleared right after.
               mediaPlayer.stop();
            }

            mediaPlayer = holder.player;
            if(mediaPlayer != null) {
               mediaPlayer.release();
            }

            holder.player = null;
            // Resetting to -1 lets the state check in startPlayback pass for the new player.
            holder.state = -1;
         }
      }

      // Runs whether or not anything was torn down, so each call creates a fresh MediaPlayer.
      SoundPlayer.Holder.getInstance().startPlayback(context, path, callback);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }

   public static final class Holder {
      /**
       * Created once, when Holder's static initializer runs on first use of the class.
       */
      private static final SoundPlayer instance = new SoundPlayer();
      public static final SoundPlayer.Holder INSTANCE;

      public static SoundPlayer getInstance() {
         return instance;
      }

      // Loading this class creates the shared player; nothing more is needed.
      public static void init() {
      }

      static {
         INSTANCE = new SoundPlayer.Holder();
      }

      private Holder() {
      }
   }

   /**
    * prepare() blocks until the source is ready. An IOException from setDataSource or prepare is
    * printed and the player released, leaving a state that does not change.
    */
   private final void startPlayback(Context context, Uri uri, Function1<? super Integer, Unit> callback) {
      try {
         this.uri = uri;
         this.player = new MediaPlayer();
         MediaPlayer mediaPlayer = this.player;
         if(mediaPlayer != null) {
            mediaPlayer.setDataSource(context, uri);
         }

         mediaPlayer = this.player;
         if(mediaPlayer != null) {
            mediaPlayer.prepare();
         }

         // Reached through play this always passes: the class assigns only -1 and 0, and play
         // resets 0 to -1 first.
         if(this.state == -1) {
            mediaPlayer = this.player;
            if(mediaPlayer != null) {
               mediaPlayer.start();
            }

            mediaPlayer = this.player;
            if(mediaPlayer != null) {
               // The listener is attached after start; it calls the caller's callback with -1 when
               // the sound ends.
               mediaPlayer.setOnCompletionListener(new CompletionListener(callback));
            }

            this.state = 0;
         }
      } catch (IOException e) {
         e.printStackTrace();
         // player is non-null here, because the exception can only come from setDataSource or
         // prepare, after the assignment above.
         this.player.release();
         this.player = null;
      }

   }
}
