package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type for one MMS part: a part id, a link URI and a type string. The constructor rejects
 * null for all three, and equality and hashing use all three.
 */
public final class MMSModel {
   private String partId;
   public String linkUri;
   public String typeMMS;

   public MMSModel(String partId, String linkUri, String typeMMS) {
      // All three are checked before any field is assigned, so a null argument leaves no partly
      // built object.
      Intrinsics.checkParameterIsNotNull(partId, "partId");
      Intrinsics.checkParameterIsNotNull(linkUri, "linkUri");
      Intrinsics.checkParameterIsNotNull(typeMMS, "typeMMS");
      this.partId = partId;
      this.linkUri = linkUri;
      this.typeMMS = typeMMS;
   }

   @Override
   public final boolean equals(Object o) {
      if(this != o) {
         if(o instanceof MMSModel) {
            MMSModel other = (MMSModel)o;
            if(Intrinsics.areEqual(this.partId, other.partId) && Intrinsics.areEqual(this.linkUri, other.linkUri) && Intrinsics.areEqual(this.typeMMS, other.typeMMS)) {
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
      String value = this.partId;
      int typeHash = 0;
      int partHash;
      // linkUri and typeMMS are public and may be set to null after construction, so every field
      // gets a null guard here.
      if(value != null) {
         partHash = value.hashCode();
      } else {
         partHash = 0;
      }

      value = this.linkUri;
      int linkHash;
      if(value != null) {
         linkHash = value.hashCode();
      } else {
         linkHash = 0;
      }

      value = this.typeMMS;
      if(value != null) {
         typeHash = value.hashCode();
      }

      // Example: partId "a", linkUri "b", typeMMS "c" give (97 * 31 + 98) * 31 + 99 = 96354.
      return (partHash * 31 + linkHash) * 31 + typeHash;
   }

   @Override
   public final String toString() {
      return "MMSModel(partId=" + this.partId + ", linkUri=" + this.linkUri + ", typeMMS=" + this.typeMMS + ")";
   }
}
