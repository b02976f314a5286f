/*
 * Defines preferences, stored in the app's default SharedPreferences, that can run a callback when
 * their own key changes; the one concrete preference stores a theme model string under
 * "audio_theme_model_value" with the default "light". Each ObservedPreference is an inner class
 * bound to its AudioSettings: it uses the outer Context to reach the preferences and the outer
 * observers set to record which preferences have a registered listener. Calling observe registers
 * the preference as a change listener, and the platform then calls onSharedPreferenceChanged,
 * which runs the callback only when the changed key matches.
 */
package com.jalrifen.formessenger.messages.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AudioSettings {
    public final String prefix = "audio_";
    public final ThemeModelPreference themeModel;
    /**
     * Holds a strong reference to every preference passed to observe, because SharedPreferences
     * keeps its change listeners only weakly and an unreferenced preference could stop getting
     * change events.
     */
    final Set<AudioSettings.ObservedPreference<?>> observers;
    final Context context;

    public AudioSettings(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.observers = new LinkedHashSet<>();
        this.themeModel = new ThemeModelPreference(this.prefix + "theme_model_value", "light");
    }

    public final class ThemeModelPreference extends AudioSettings.ObservedPreference<String> {
        public ThemeModelPreference(String key, String defaultValue) {
            super(key, defaultValue);
            Intrinsics.checkParameterIsNotNull(key, "key");
        }

        /**
         * Writes to the same default preferences that getPrefs returns, so a callback set through
         * observe on this preference runs once the write is applied.
         */
        public final void setValue(String value) {
            this.getPrefs().edit().putString(key, value).apply();
        }
    }

    public abstract class ObservedPreference<T> implements SharedPreferences.OnSharedPreferenceChangeListener {
        public final String key;
        public final T defaultValue;
        private Function0<Unit> listener;

        public ObservedPreference(String key, T defaultValue) {
            Intrinsics.checkParameterIsNotNull(key, "key");
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public final SharedPreferences getPrefs() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AudioSettings.this.context);
            Intrinsics.checkExpressionValueIsNotNull(preferences, "PreferenceManager.getDef\u2026haredPreferences(context)");
            return preferences;
        }

        /**
         * A second call replaces the earlier callback, because the old registration is undone
         * first. The preference is never listed twice, and only the newest callback runs.
         */
        public final void observe(Function0<Unit> listener) {
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            if (this.listener != null) {
                this.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
                AudioSettings.this.observers.remove(this);
                this.listener = null;
            }

            this.listener = listener;
            AudioSettings.this.observers.add(this);
            this.getPrefs().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Intrinsics.checkParameterIsNotNull(sharedPreferences, "sharedPreferences");
            Intrinsics.checkParameterIsNotNull(key, "key");
            // Changes to any other key in the shared file are ignored.
            if (this.listener != null && Intrinsics.areEqual(key, this.key)) {
                Function0 currentListener = this.listener;
                if (currentListener == null) {
                    Intrinsics.throwNpe();
                }
                currentListener.invoke();
            }
        }
    }
}
