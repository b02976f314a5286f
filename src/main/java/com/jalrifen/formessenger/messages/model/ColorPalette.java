/*
 * Pairs a theme number with an array of color values; the array must not be null.
 */
package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.Intrinsics;

public final class ColorPalette {
   public int[] colors;
   public int theme;
   public static final ColorPalette.Companion Companion = new ColorPalette.Companion((byte) 0);

   public ColorPalette(int theme, int[] colors) {
      // The array reference is stored as given, so later changes to the caller's array show
      // through this field.
      Intrinsics.checkParameterIsNotNull(colors, "colors");
      this.theme = theme;
      this.colors = colors;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}
