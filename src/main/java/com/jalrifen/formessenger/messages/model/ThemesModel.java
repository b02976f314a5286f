/*
 * Value holder describing one chat theme: a thumbnail, name and id string, a ChatTheme.ThemeStyle
 * value, a style resource id and two text colors. Equality, hashing and the text form all use the
 * same seven fields, so two instances built from identical arguments compare equal and hash alike.
 * The fields are public and mutable, so changing one after putting an instance in a hash-based
 * collection changes its hash and can make it unfindable there.
 */
package com.jalrifen.formessenger.messages.model;

import android.graphics.Color;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.theme.ChatTheme;

public final class ThemesModel {
    public String idTheme;
    public String nameTheme;
    public int style;
    public ChatTheme.ThemeStyle theme;
    public String thumbTheme;
    public int textColorReceived;
    public int textColorSent;

    /**
     * The no-argument form leaves the three strings null and uses the light style, the base light
     * app theme, white for sent text and black for received text.
     */
    private ThemesModel() {
        this(null, null, null, ChatTheme.ThemeStyle.LIGHT, R.style.AppTheme_Base_Light, Color.WHITE, Color.BLACK);
    }

    public ThemesModel(String thumbTheme, String nameTheme, String idTheme, ChatTheme.ThemeStyle theme, int style, int textColorSent, int textColorReceived) {
        // Only theme is rejected when null; the three strings may be null, and equals and hashCode
        // handle that.
        Intrinsics.checkParameterIsNotNull(theme, "theme");
        this.thumbTheme = thumbTheme;
        this.nameTheme = nameTheme;
        this.idTheme = idTheme;
        this.theme = theme;
        this.style = style;
        this.textColorSent = textColorSent;
        this.textColorReceived = textColorReceived;
    }

    /**
     * The same reference returns true at once; otherwise every field must match, with the strings
     * and theme compared null-safely.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ThemesModel) {
                ThemesModel themesModel = (ThemesModel) obj;
                if (Intrinsics.areEqual(this.thumbTheme, themesModel.thumbTheme) && Intrinsics.areEqual(this.nameTheme, themesModel.nameTheme) && Intrinsics.areEqual(this.idTheme, themesModel.idTheme) && Intrinsics.areEqual(this.theme, themesModel.theme) && this.style == themesModel.style && this.textColorSent == themesModel.textColorSent && this.textColorReceived == themesModel.textColorReceived) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String thumbTheme = this.thumbTheme;
        // Each field is folded in with the usual multiply-by-31 chain, and int overflow simply
        // wraps. A null string or theme adds 0, so an instance made by the no-argument constructor
        // hashes without throwing.
        int thumbHash = (thumbTheme != null ? thumbTheme.hashCode() : 0) * 31;
        String nameTheme = this.nameTheme;
        int nameHash = (thumbHash + (nameTheme != null ? nameTheme.hashCode() : 0)) * 31;
        String idTheme = this.idTheme;
        int idHash = (nameHash + (idTheme != null ? idTheme.hashCode() : 0)) * 31;
        ChatTheme.ThemeStyle themeStyle = this.theme;
        return ((((((idHash + (themeStyle != null ? themeStyle.hashCode() : 0)) * 31) + this.style) * 31) + this.textColorSent) * 31) + this.textColorReceived;
    }

    public String toString() {
        return "ThemesModel(thumbTheme=" + this.thumbTheme + ", nameTheme=" + this.nameTheme + ", idTheme=" + this.idTheme + ", theme=" + this.theme + ", style=" + this.style + ", textColorSent=" + this.textColorSent + ", textColorReceived=" + this.textColorReceived + ")";
    }
}
