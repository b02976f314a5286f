/*
 * Plain holder for one app entry: a name, title, summary, badge count, enabled flag and package
 * name. Callers choose one of four constructors, and all of them end in the six-argument one. The
 * masked constructor and the no-argument constructor fill in defaults.
 */
package com.jalrifen.formessenger.messages.model;

import kotlin.jvm.internal.Intrinsics;

public final class AppModel {
   public String name;
   public String title;
   public String summary;
   public int badgeCount;
   public boolean isEnabled;
   public String packageName;
   public static final AppModel.Companion Companion = new AppModel.Companion((byte) 0);

   public AppModel(String name, String title, String summary, int badgeCount, boolean isEnabled, String packageName) {
      // Only packageName is checked for null; name, title and summary may be null.
      Intrinsics.checkParameterIsNotNull(packageName, "packageName");
      this.name = name;
      this.title = title;
      this.summary = summary;
      this.badgeCount = badgeCount;
      this.isEnabled = isEnabled;
      this.packageName = packageName;
   }

   public AppModel(String name, String title, String summary, int badgeCount, boolean isEnabled) {
      this(name, title, summary, badgeCount, isEnabled, "");
   }

   // Each bit set in mask replaces the matching argument with its default value.
   public AppModel(String name, String title, String summary, int badgeCount, boolean isEnabled, String packageName, int mask) {
      // Example: mask 6 (bits 2 and 4) nulls title and summary and keeps the other four arguments
      // as passed.
      this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? null : summary,
            (mask & 8) != 0 ? 0 : badgeCount, (mask & 16) != 0 ? false : isEnabled,
            (mask & 32) != 0 ? "" : packageName);
   }

   public AppModel() {
      // Mask 63 sets all six bits, so every argument here is replaced by its default. The mask
      // substitutes before the null check runs, so the null passed for packageName never reaches
      // that check.
      this((String)null, (String)null, (String)null, 0, false, (String)null, 63);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}
