/*
 * Provides the fixed list of notification sounds the app bundles, pairing each display name with a
 * raw resource id. The shared INSTANCE is a Callable, so whatever runs it builds the list; the
 * first call creates the list on the repository's ringtones field, and every later call returns
 * that same list untouched.
 */
package com.jalrifen.formessenger.messages.data;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.SoundModel;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class RingtoneLoader implements Callable {
   /**
    * Shared instance; the constructor is package-private, so code outside this package goes
    * through INSTANCE.
    */
   public static final RingtoneLoader INSTANCE = new RingtoneLoader();

   RingtoneLoader() {
   }

   // Builds the built-in notification sound list once and caches it in the repository.
   public final ArrayList call() {
      MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
      // The null check, not emptiness, marks the list as built, so a list that is later emptied
      // stays empty rather than being refilled.
      if(repository.ringtones == null) {
         repository.ringtones = new ArrayList<>();
         ArrayList<SoundModel> sounds = repository.ringtones;
         if(sounds != null) {
            // Entries are appended in display order, with the Default entry first and carrying 0
            // instead of a raw resource; each entry's position in the list follows the order of
            // these calls.
            sounds.add(new SoundModel("Default", 0));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Messenger", R.raw.messenger));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Wow SMS", R.raw.wow_sms));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Classic Ringer", R.raw.classic_ringer));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Alarm Frenzy", R.raw.alarm_frenzy));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Car Horn", R.raw.car_horn));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Cat", R.raw.cat));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Horse Whinnies", R.raw.horse_whinnies));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Jingle Bells", R.raw.jingle_bells));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Kiss kiss", R.raw.kiss_kiss));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Oh Aww", R.raw.oh_aww));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Old Taxi", R.raw.old_taxi));
         }
         sounds = repository.ringtones;
         if(sounds != null) {
            sounds.add(new SoundModel("Woo ha", R.raw.woohaha));
         }
         return repository.ringtones;
      }
      return repository.ringtones;
   }
}
