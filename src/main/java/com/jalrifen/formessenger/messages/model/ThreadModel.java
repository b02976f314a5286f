package com.jalrifen.formessenger.messages.model;

/**
 * Pairs a thread id with an address string; the private no-argument constructor gives 0L and null.
 */
public final class ThreadModel {
   public long threadId;
   public String address;

   private ThreadModel() {
      this(0L, null);
   }

   public ThreadModel(long threadId, String address) {
      this.threadId = threadId;
      this.address = address;
   }
}
