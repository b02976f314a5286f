package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type for one gallery photo URI and its selection flag. Equality and hashing use both
 * fields.
 */
public final class GalleryModel {
   public String uriPhoto;
   public boolean isSelected;

   private GalleryModel(String uriPhoto) {
      this.uriPhoto = uriPhoto;
      this.isSelected = false;
   }

   @Override
   public final boolean equals(Object o) {
      if(this != o) {
         if(o instanceof GalleryModel) {
            GalleryModel other = (GalleryModel)o;
            // Because isSelected takes part in equals and hashCode, flipping it changes both. An
            // instance flipped while inside a hash-based collection is no longer found under its
            // new hash.
            if(Intrinsics.areEqual(this.uriPhoto, other.uriPhoto) && this.isSelected == other.isSelected) {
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
      String uriPhoto = this.uriPhoto;
      // Example: a null uriPhoto with isSelected true hashes to 0 * 31 + 1 = 1.
      int result = (uriPhoto != null?uriPhoto.hashCode():0) * 31;
      boolean isSelected = this.isSelected;
      int selectedHash = isSelected?1:0;

      return result + selectedHash;
   }

   @Override
   public final String toString() {
      return "GalleryModel(uriPhoto=" + this.uriPhoto + ", isSelected=" + this.isSelected + ")";
   }

   // Bit 1 of mask replaces uriPhoto with null.
   public GalleryModel(String uriPhoto, int mask) {
      this((mask & 1) != 0 ? null : uriPhoto);
   }

   public GalleryModel() {
      // Mask 3 includes bit 1, so uriPhoto becomes null; the 2 bit is not read by the masked
      // constructor.
      this((String)null, 3);
   }
}
