package com.jalrifen.formessenger.messages.model;

/**
 * Holds a theme color index with a private selection flag that starts false and is not read or
 * changed by any method here.
 */
public final class ThemeColor {
   private boolean selected;
   public int colorIndex;
   public static final ThemeColor.Companion Companion = new ThemeColor.Companion((byte) 0);

   public ThemeColor(int colorIndex) {
      super();
      this.colorIndex = colorIndex;
      this.selected = false;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}
