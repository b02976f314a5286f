/*
 * Sets up process-wide state when the application starts. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate then stores the instance in a static field, creates the shared
 * AppPreferences, reads the saved theme name, applies the matching ThemeStyle and configures
 * Realm. The Play Core missing-splits check runs before Realm: when it reports missing required
 * splits, the disabled flag is set and both Realm steps are skipped, so callers can consult
 * isDisabled before touching the database. Companion.getContext returns the stored instance and
 * throws if onCreate has not assigned it yet.
 */
package com.jalrifen.formessenger.messages;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.prefs.AudioSettings;
import com.jalrifen.formessenger.messages.realm.AppRealmMigration;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.theme.ChatTheme.ThemeStyle;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public final class App extends MultiDexApplication {
   /**
    * Null until onCreate assigns it, so getInstance can return null during early startup, while
    * Companion.getContext throws in that case.
    */
   private static App instance;
   /**
    * Set to true only when required splits are missing; once true, both Realm steps in onCreate
    * are skipped.
    */
   private static boolean disabled;
   public static final App.Companion Companion = new Companion((byte) 0);

   public static final boolean isDisabled() {
      return disabled;
   }

   public static final App getInstance() {
      return instance;
   }

   @Override
   public final void attachBaseContext(Context base) {
      Intrinsics.checkParameterIsNotNull(base, "base");
      super.attachBaseContext(base);
      // Runs after super so the base context is attached, and before onCreate, so classes in
      // secondary dex files can be loaded from then on.
      MultiDex.install(this);
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      // Stored first, so any later lookup through getInstance or Companion.getContext sees this
      // application.
      instance = this;
      Context applicationContext = this.getApplicationContext();
      Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
      Intrinsics.checkParameterIsNotNull(applicationContext, "context");
      // The shared preferences object is registered here from the application context, before the
      // theme lookup that follows.
      AppPreferences.setInstance(new AppPreferences(applicationContext));
      Context context = this;
      Intrinsics.checkParameterIsNotNull(context, "context");
      AudioSettings.ThemeModelPreference themeModel = (new AudioSettings(context)).themeModel;
      // A null result from the preference store is handled below by falling back to LIGHT.
      String themeName = themeModel.getPrefs().getString(themeModel.key, themeModel.defaultValue);
      ThemeStyle themeStyle;
      if(themeName != null) {
         // Each case matches the hash first and then confirms with equals, so a string that merely
         // shares a hash with a known name still ends up as LIGHT. For example "gold" selects
         // GOLD, "black" selects DARK, and an unknown name such as "blue" reaches default and
         // selects LIGHT.
         switch(themeName.hashCode()) {
         case -1278565470:
            if(themeName.equals("background_custom")) {
               themeStyle = ThemeStyle.BACKGROUND_CUSTOM;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case -924484976:
            if(themeName.equals("messenger_os")) {
               themeStyle = ThemeStyle.MESSENGER_OS;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case -898981014:
            if(themeName.equals("background_light_gradient")) {
               themeStyle = ThemeStyle.BACKGROUND_LIGHT;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 3053931:
            if(themeName.equals("city")) {
               themeStyle = ThemeStyle.CITY;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 3178592:
            if(themeName.equals("gold")) {
               themeStyle = ThemeStyle.GOLD;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 3386920:
            if(themeName.equals("noel")) {
               themeStyle = ThemeStyle.NOEL;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 3441014:
            if(themeName.equals("pink")) {
               themeStyle = ThemeStyle.PINK;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 3492756:
            if(themeName.equals("rain")) {
               themeStyle = ThemeStyle.RAIN;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 3515572:
            if(themeName.equals("ryan")) {
               themeStyle = ThemeStyle.RYAN;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 93818879:
            if(themeName.equals("black")) {
               themeStyle = ThemeStyle.DARK;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 102970646:
            // Both outcomes of this check are LIGHT, so "light" and any string sharing its hash
            // give the same result.
            themeStyle = themeName.equals("light")?ThemeStyle.LIGHT:ThemeStyle.LIGHT;
            break;
         case 543145096:
            if(themeName.equals("background_dark_gradient")) {
               themeStyle = ThemeStyle.BACKGROUND_DARK;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 723833468:
            if(themeName.equals("electronic")) {
               themeStyle = ThemeStyle.ELECTRONIC;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         case 2147313752:
            if(themeName.equals("star_wars")) {
               themeStyle = ThemeStyle.STAR_WARS;
               break;
            }
            themeStyle = ThemeStyle.LIGHT;
            break;
         default:
            themeStyle = ThemeStyle.LIGHT;
         }
      } else {
         themeStyle = ThemeStyle.LIGHT;
      }

      // The theme is applied before the split check, so it takes effect even when the app then
      // disables itself.
      ChatTheme.ThemeHelper.applyTheme(themeStyle, context);
      // A true result means required splits are missing: the flag is set and the whole Realm setup
      // is skipped.
      if(MissingSplitsManagerFactory.create(context).disableAppIfMissingRequiredSplits()) {
         disabled = true;
      } else {
         // An UnsatisfiedLinkError from Realm's native library is printed and swallowed, so
         // startup continues; the configuration step below still runs afterwards.
         try {
            if(!disabled) {
               Realm.init(this);
            }
         } catch (UnsatisfiedLinkError linkError) {
            linkError.printStackTrace();
         }

         try {
            if(!disabled) {
               // compactOnLaunch lets Realm shrink the file when it is opened, and schemaVersion 1
               // with AppRealmMigration routes an on-disk file with an older schema version
               // through that migration. Any exception is printed and swallowed, which leaves the
               // default configuration unset.
               RealmConfiguration configuration = (new RealmConfiguration.Builder()).compactOnLaunch().migration(new AppRealmMigration()).schemaVersion(1L).build();
               Realm.setDefaultConfiguration(configuration);
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }

      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte unused) {
         this();
      }

      /**
       * Synchronized on the companion. Unlike getInstance, it never returns null: before onCreate
       * it throws an uninitialized-property exception through the Kotlin runtime.
       */
      public final synchronized Context getContext() {
         App app = App.instance;
         if(app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
         }

         return app;
      }
   }
}
