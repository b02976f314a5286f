package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type pairing a message id, which may be null, with a delete flag. Equality and hashing use
 * both fields.
 */
public final class DeleteModel {
   public Long idMessage;
   public boolean isDelete;

   public DeleteModel(Long idMessage, boolean isDelete) {
      this.idMessage = idMessage;
      this.isDelete = isDelete;
   }

   @Override
   public final boolean equals(Object o) {
      if(this != o) {
         if(o instanceof DeleteModel) {
            DeleteModel other = (DeleteModel)o;
            // Intrinsics.areEqual compares the boxed ids by value and treats two nulls as equal,
            // so two instances with null ids and the same flag are equal.
            if(Intrinsics.areEqual(this.idMessage, other.idMessage) && this.isDelete == other.isDelete) {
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
      Long idMessage = this.idMessage;
      // Example: idMessage 5 and isDelete true gives 5 * 31 + 1 = 156; a null id with false gives
      // 0.
      int result = (idMessage != null?idMessage.hashCode():0) * 31;
      boolean isDelete = this.isDelete;
      int deleteHash = isDelete?1:0;

      return result + deleteHash;
   }

   @Override
   public final String toString() {
      return "DeleteModel(idMessage=" + this.idMessage + ", isDelete=" + this.isDelete + ")";
   }

   /**
    * The no-argument constructor builds a null id with the flag false.
    */
   private DeleteModel() {
      this((Long)null, false);
   }
}
