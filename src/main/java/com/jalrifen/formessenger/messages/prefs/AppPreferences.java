/*
 * Wraps the private "app_pref" SharedPreferences file with typed getters and setters for int,
 * String and boolean values, and keeps one shared instance in a static field. The instance must be
 * built with a Context and stored through setInstance before Companion.getInstance is used, or
 * that call throws. Each getter returns the stored value, or the given default when the key is
 * absent. Each setter writes one key through its own editor.
 */
package com.jalrifen.formessenger.messages.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class AppPreferences {

    /**
     * The byte argument only selects the public constructor, which delegates to the private one.
     */
    public static final Companion companion = new AppPreferences.Companion((byte) 0);
    public static AppPreferences instance;
    private final SharedPreferences preferences;

    public final int getInt(String key, int def) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.preferences.getInt(key, def);
    }

    /**
     * Both the key and the default are checked, so a null default throws here rather than being
     * returned for an absent key.
     */
    public final String getString(String key, String def) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(def, "defaultValue");
        return this.preferences.getString(key, def);
    }

    public final boolean getBoolean(String key, boolean def) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.preferences.getBoolean(key, def);
    }

    private ArrayList<String> keys;

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getInt
     * right after this call already sees the new value.
     */
    public final void putInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.preferences.edit().putInt(key, value).apply();
    }

    public final void putString(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.preferences.edit().putString(key, value).apply();
    }

    public final void putBoolean(String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.preferences.edit().putBoolean(key, value).apply();
    }

    public AppPreferences(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPreferences(KEY_APP_PRE, 0)");
        this.preferences = sharedPreferences;
        this.keys = new ArrayList<String>();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws UninitializedPropertyAccessException when setInstance has not been called yet or
         * was given null.
         */
        public static AppPreferences getInstance() {
            AppPreferences appPreferences = AppPreferences.getInstance();
            if (appPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("INSTANCE");
            }
            return appPreferences;
        }

        public Companion(byte marker) {
            this();
        }
    }

    public static final AppPreferences getInstance() {
        return instance;
    }

    public static final void setInstance(AppPreferences appPreferences) {
        instance = appPreferences;
    }


}
