/*
 * Loads Typefaces by name and keeps them in one static map shared by every caller. getTypeface
 * checks ChatTheme's font name. When it is empty, the font comes from the app's assets under
 * "fonts/". Otherwise that theme name is fetched as a query from the Google Play services font
 * provider. Asset fonts are cached under their file name and fetched fonts under their query. When
 * something fails, both paths fall back to the bundled "Quicksand-Medium.ttf", and then to
 * Typeface.DEFAULT.
 */
package com.jalrifen.formessenger.messages.fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.theme.ChatTheme;

import java.util.Collections;
import java.util.HashMap;

public final class FontCache {
    /**
     * The single loader instance; the static getTypeface delegates to it.
     */
    public static final FontLoader COMPANION = new FontLoader((byte) 0);
    /**
     * Keys are either asset file names or provider queries, held in the same map. No shown code
     * removes entries.
     */
    private static final HashMap<String, Typeface> TYPEFACE_CACHE = new HashMap();

    public static Typeface getTypeface(Context context, String fontName) {
        return COMPANION.getTypeface(context, fontName);
    }

    public static final HashMap getCache() {
        return TYPEFACE_CACHE;
    }

    public static final class FontLoader {
        public final Typeface getTypeface(Context context, String fontName) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(fontName, "fontName");
            // An empty theme font name means no downloadable font is configured, so the asset file
            // named by fontName is used.
            if (((CharSequence) ChatTheme.getFontName()).length() == 0) {
                return loadFromAssets(context, fontName);
            }
            return fetchFont(ChatTheme.getFontName(), context, fontName);
        }

        public final Typeface loadFromAssets(Context context, String fontName) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(fontName, "fontName");
            try {
                // A cache hit skips reading the asset again.
                Typeface typeface = (Typeface) FontCache.TYPEFACE_CACHE.get(fontName);
                if (typeface != null) {
                    return typeface;
                }
                // For example, fontName "Title.ttf" is read from "fonts/Title.ttf".
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/".concat(String.valueOf(fontName)));
                Intrinsics.checkExpressionValueIsNotNull(typeface, "typeface");
                FontCache.TYPEFACE_CACHE.put(fontName, typeface);
                return typeface;
            } catch (Exception e) {
                // On any failure the bundled default font is used instead, and the system default
                // when the bundled font itself fails.
                return "Quicksand-Medium.ttf".equals(fontName) ? Typeface.DEFAULT : getTypeface(context, "Quicksand-Medium.ttf");
            }
        }

        // Downloads the font through the Google Play services font provider.
        private final Typeface fetchFont(String query, Context context, String fontName) {
            try {
                Typeface typeface = (Typeface) FontCache.TYPEFACE_CACHE.get(query);
                if (typeface == null) {
                    // The query is ChatTheme's font name, and the certificate list is empty. The
                    // fontName argument is used only for the fallbacks.
                    FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, Collections.<java.util.List<byte[]>>emptyList());
                    try {
                        // Passes null for the cancellation signal, so the fetch cannot be
                        // cancelled from here.
                        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, fontRequest);
                        Intrinsics.checkExpressionValueIsNotNull(result, "FontsContractCompat.fetc…s(context, null, request)");
                        typeface = FontsContractCompat.buildTypeface(context, null, result.getFonts());
                        // Only a successful build is cached under the query.
                        if (typeface != null) {
                            FontCache.TYPEFACE_CACHE.put(query, typeface);
                        } else {
                            // A null build falls back to the asset named fontName. Nothing is
                            // cached under the query, so the next call asks the provider again.
                            typeface = loadFromAssets(context, fontName);
                        }
                    } catch (Exception e) {
                        // The provider is unavailable; use the bundled font.
                        typeface = loadFromAssets(context, "Quicksand-Medium.ttf");
                    }
                }
                return typeface;
            } catch (Exception e) {
                // Any other failure restarts the lookup through getTypeface with the bundled font
                // name.
                return getTypeface(context, "Quicksand-Medium.ttf");
            }
        }

        private FontLoader() {
        }

        /**
         * The byte argument is unused; this constructor only delegates to the private one and is
         * how COMPANION is created.
         */
        public FontLoader(byte marker) {
            this();
        }
    }
}
