/*
 * Holds two fixed folder paths under the external storage root, one for avatars and one for
 * backgrounds, computed once when the class loads.
 */
package com.jalrifen.formessenger.messages.storage;

import android.os.Environment;

public final class StoragePaths {
   public static final StoragePaths INSTANCE = new StoragePaths();
   /**
    * Each path ends with a slash, so a file name can be appended directly.
    */
   private static String avatarDir = Environment.getExternalStorageDirectory().toString()
         + "/Android/data/com.jalrifen.formessenger.messages/avatar/";
   private static String backgroundDir = Environment.getExternalStorageDirectory().toString()
         + "/Android/data/com.jalrifen.formessenger.messages/background/";

   private StoragePaths() {
   }

   public static String getAvatarDir() {
      return avatarDir;
   }

   public static String getBackgroundDir() {
      return backgroundDir;
   }
}
