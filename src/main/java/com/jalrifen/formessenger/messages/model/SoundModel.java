/*
 * Value type naming a sound and its resource id. Equality and hashing use both fields.
 */
package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.Intrinsics;

public final class SoundModel {
   public String nameSound;
   public int idResource;

   public SoundModel(String nameSound, int idResource) {
      this.nameSound = nameSound;
      this.idResource = idResource;
   }

   @Override
   public final boolean equals(Object o) {
      if(this != o) {
         if(o instanceof SoundModel) {
            SoundModel other = (SoundModel)o;
            // Intrinsics.areEqual makes two null names equal, so equality then depends only on
            // idResource.
            if(Intrinsics.areEqual(this.nameSound, other.nameSound) && this.idResource == other.idResource) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      String nameSound = this.nameSound;
      // Example: nameSound "a" with idResource 2 gives 97 * 31 + 2 = 3009; a null name gives just
      // idResource.
      return (nameSound != null?nameSound.hashCode():0) * 31 + this.idResource;
   }

   @Override
   public final String toString() {
      return "SoundModel(nameSound=" + this.nameSound + ", idResource=" + this.idResource + ")";
   }

   private SoundModel() {
      this((String)null, 0);
   }
}
