package com.jalrifen.formessenger.messages.fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.d.b_2;

import b.d.b.g;

import com.jalrifen.formessenger.messages.theme.ChatTheme;

import java.util.HashMap;

/**
 * Typefaces are cached by asset file name or by provider query and are never evicted.
 */
public final class FontCache {
    public static final FontLoader COMPANION = new FontLoader((byte) 0);
    private static final HashMap<String, Typeface> TYPEFACE_CACHE = new HashMap();

    public static final HashMap getCache() {
        return TYPEFACE_CACHE;
    }

    public static final class FontLoader {
        public final Typeface getTypeface(Context context, String fontName) {
            g.b(context, "context");
            g.b(fontName, "fontName");
            // An empty theme font name means the bundled assets are used; otherwise the font is
            // fetched from the provider.
            if (((CharSequence) ChatTheme.getFontName()).length() == 0) {
                return loadFromAssets(context, fontName);
            }
            return fetchFont(ChatTheme.getFontName(), context, fontName);
        }

        public final Typeface loadFromAssets(Context context, String fontName) {
            g.b(context, "context");
            g.b(fontName, "fontName");
            try {
                // Asset fonts are cached under their file name, so each file is created only once.
                Typeface typeface = (Typeface) FontCache.TYPEFACE_CACHE.get(fontName);
                if (typeface != null) {
                    return typeface;
                }
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/".concat(String.valueOf(fontName)));
                g.a(typeface, "typeface");
                FontCache.TYPEFACE_CACHE.put(fontName, typeface);
                return typeface;
            } catch (Exception e) {
                // On any failure the bundled default font is used instead.
                return getTypeface(context, "Quicksand-Medium.ttf");
            }
        }

        // Downloads the font through the Google Play services font provider.
        private final Typeface fetchFont(String query, Context context, String fontName) {
            try {
                // Provider fonts are cached under the query string, not the asset file name.
                Typeface typeface = (Typeface) FontCache.TYPEFACE_CACHE.get(query);
                if (typeface == null) {
                    androidx.core.d.a_2 fontRequest = new androidx.core.d.a_2("com.google.android.gms.fonts", "com.google.android.gms", query);
                    try {
                        b_2.a_2 result = b_2.a(context, fontRequest);
                        g.a(result, "FontsContractCompat.fetc…s(context, null, request)");
                        typeface = b_2.a(context, result.a());
                        if (typeface != null) {
                            FontCache.TYPEFACE_CACHE.put(query, typeface);
                        } else {
                            // A null typeface from the provider falls back to the requested asset
                            // font, and that result is not cached under the query.
                            typeface = loadFromAssets(context, fontName);
                        }
                    } catch (Exception e) {
                        // The provider is unavailable; use the bundled font.
                        typeface = loadFromAssets(context, "Quicksand-Medium.ttf");
                    }
                }
                return typeface;
            } catch (Exception e) {
                return getTypeface(context, "Quicksand-Medium.ttf");
            }
        }

        private FontLoader() {
        }

        public FontLoader(byte marker) {
            this();
        }
    }
}
