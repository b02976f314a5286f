/*
 * Holds the app-wide chat look as mutable static state in a companion object, which applyTheme
 * fills from a ThemeStyle, saved preferences and app resources and assets. Callers run applyTheme
 * (or applyThemeChecked) before reading colors, avatar color names, font and background settings
 * or the theme bitmap through the fields or getters. The three gradient loaders parse
 * "/"-separated int lists from preferences and keep the result in their field until it is set back
 * to null, with fixed colors as the fallback. The view helpers give an ImageView an oval
 * background: flat, stroked with the strokeColor the current theme set, or a radial gradient built
 * by a private shader factory. RandomInstant supplies random preset gradients, and ThemeStyle
 * lists the themes applyTheme switches on.
 */
package com.jalrifen.formessenger.messages.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RadialGradient
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.prefs.AppPreferences

import java.io.IOException

import kotlin.math.min
import kotlin.random.Random

/** Other names callers give the theme helper. */
typealias ThemeHelper = ChatTheme
typealias CustomChangeTheme = ChatTheme

/**
 * Has no instance members; all state and behavior sit in the companion object named ThemeHelper,
 * so every caller shares one copy.
 */
class ChatTheme {
    companion object ThemeHelper {
        /**
         * Both fields hold the companion object itself and are static on the JVM, so Java code can
         * reach it as ChatTheme.helper or ChatTheme.Companion even though the companion has its
         * own name.
         */
        @JvmField val helper = this
        @JvmField val Companion = this

        /**
         * Stays null until loadGradientColors fills it; while it is non-null the loader skips
         * preferences and returns it as is.
         */
        @JvmStatic var gradientColors: IntArray? = null

        @JvmStatic var receivedGradientColors: IntArray? = null

        @JvmStatic var backgroundGradientColors: IntArray? = null

        /**
         * Null until the first applyTheme call; getThemeStyle and getTheme return this same value.
         */
        @JvmStatic var theme: ThemeStyle? = null
        /**
         * Only the RAIN, PINK, RYAN, NOEL, ELECTRONIC, CITY and GOLD branches assign this, so
         * other themes leave the previous bitmap in place. It is also null when the asset cannot
         * be opened.
         */
        @JvmStatic var themeBitmap: Bitmap? = null

        /**
         * Null before applyTheme; every branch of applyTheme assigns it from a string-array
         * resource.
         */
        @JvmStatic var avatarColorNames: Array<String>? = null

        /**
         * Holds a color, not an index: white in the LIGHT, MESSENGER_OS, BACKGROUND_LIGHT, PINK,
         * RYAN and NOEL branches and black in the rest.
         */
        @JvmStatic var selectedIndex = Color.WHITE

        /**
         * Read by setStrokedBackground at call time, so ovals drawn before applyTheme get this
         * black default.
         */
        @JvmStatic var strokeColor = Color.BLACK
        @JvmStatic var hintColor = Color.parseColor("#999999")

        @JvmStatic var roundRadiusColor = Color.parseColor("#F0F0F0")
        /**
         * These defaults hold only until loadTextStyle overwrites both from preferences at the
         * start of applyTheme.
         */
        @JvmStatic var textColorReceived = Color.parseColor("#000000")
        @JvmStatic var textColorSent = Color.parseColor("#FFFFFF")

        private var lightBubbleColor = Color.parseColor("#F0F0F0")
        private var accentColor = Color.parseColor("#1181FF")

        /**
         * Empty until applyTheme loads it from preferences; setFontName changes only this
         * in-memory value.
         */
        @JvmStatic var fontName = ""
        /**
         * blurLevel, brightnessLevel and backgroundUri change only in loadEffectSettings, which
         * only the BACKGROUND_CUSTOM branch calls, so other themes keep earlier values.
         */
        @JvmStatic var blurLevel = 10
        @JvmStatic var brightnessLevel = 10
        @JvmStatic var backgroundUri = ""
            private set

        /**
         * Both are read again from preferences on every applyTheme call, whatever the theme.
         */
        @JvmStatic var selectBubble = true
        @JvmStatic var bubbleStyle = 0

        @JvmStatic fun getThemeStyle() = theme

        // Kotlin callers read these through get/set functions.
        @JvmName("strokeColorOf") fun getStrokeColor() = strokeColor
        @JvmName("hintColorOf") fun getHintColor() = hintColor
        @JvmName("themeOf") fun getTheme() = theme
        @JvmName("themeBitmapOf") fun getThemeBitmap() = themeBitmap
        @JvmName("selectedIndexOf") fun getSelectedIndex() = selectedIndex
        @JvmName("fontNameTo") fun setFontName(name: String) { fontName = name }

        /**
         * Builds a fresh oval per call, so views never share one mutable drawable; the 1-pixel
         * border takes strokeColor as it is at call time. A null view leaves the drawable unused.
         */
        fun setStrokedBackground(imageView: ImageView?, color: Int) {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setStroke(1, strokeColor)
            shape.setColor(color)
            imageView?.background = shape
        }

        /**
         * Same oval as setStrokedBackground but without a border, so it does not depend on the
         * current theme.
         */
        fun setOvalBackground(imageView: ImageView?, color: Int) {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setColor(color)
            imageView?.background = shape
        }

        /**
         * The factory rebuilds the radial shader each time the drawable is resized, so the
         * gradient follows the view's bounds. colors must hold at least two entries, as
         * RadialGradient requires.
         */
        fun setGradientBackground(imageView: ImageView?, colors: IntArray) {
            imageView?.background = PaintDrawable().apply {
                shape = OvalShape()
                shaderFactory = GradientShaderFactory(colors)
            }
        }

        /**
         * Tints each view's image with setColorFilter's default SRC_ATOP mode; calling with no
         * views does nothing.
         */
        fun tintImageViews(color: Int, vararg imageViews: ImageView) {
            imageViews.forEach { imageView -> imageView.setColorFilter(color) }
        }

        /**
         * Defaults are an empty font name, black received text and white sent text when a key is
         * absent.
         */
        private fun loadTextStyle() {
            fontName = AppPreferences.getInstance().getString("key_font_download", "").toString()
            textColorReceived =
                AppPreferences.getInstance().getInt("key_text_color_received", Color.BLACK)
            textColorSent =
                AppPreferences.getInstance().getInt("key_text_color_sent", Color.WHITE)
        }

        /**
         * Defaults when the keys are absent: blur 10, brightness 10, empty background URI.
         */
        private fun loadEffectSettings() {
            blurLevel = AppPreferences.getInstance().getInt("lever_blur", 10)
            brightnessLevel = AppPreferences.getInstance().getInt("LEVEL_BRIGHTNESS", 10)
            backgroundUri = AppPreferences.getInstance().getString("key_uri_background", "").toString()
        }

        /**
         * Adds no check of its own; it only forwards to applyTheme.
         */
        fun applyThemeChecked(theme: ThemeStyle, context: Context) {
            applyTheme(theme, context)
        }

        /**
         * Text style and bubble settings load first for every theme, then the theme is stored and
         * one branch sets the stroke, hint, corner and avatar colors. Resources are resolved
         * through the given context, and themed branches decode an asset synchronously on each
         * call.
         */
        fun applyTheme(theme: ThemeStyle, context: Context) {
            loadTextStyle()

            bubbleStyle = AppPreferences.getInstance().getInt("key_style_bubble", 0)
            selectBubble = AppPreferences.getInstance().getBoolean("key_is_select_bubble", true)

            ChatTheme.theme = theme

            when (theme) {
                ThemeStyle.LIGHT -> {
                    selectedIndex = Color.WHITE
                    strokeColor = Color.BLACK
                    hintColor = ContextCompat.getColor(context, R.color.hintColorTheme)

                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorLight)

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_avatar_light)
                }

                // DARK and STAR_WARS share one branch, so they get identical colors and avatar
                // list.
                ThemeStyle.DARK, ThemeStyle.STAR_WARS -> {
                    selectedIndex = Color.BLACK
                    strokeColor = Color.WHITE
                    hintColor = ContextCompat.getColor(context, R.color.hintColorTheme)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorDark)

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_gradient_avatar_dark)

                }

                // Same values as LIGHT.
                ThemeStyle.MESSENGER_OS -> {
                    selectedIndex = Color.WHITE
                    strokeColor = Color.BLACK
                    hintColor = ContextCompat.getColor(context, R.color.hintColorTheme)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorLight)
                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_avatar_light)

                }

                // Differs from LIGHT only in taking its hint color from
                // primaryContentColorBackgroundLight.
                ThemeStyle.BACKGROUND_LIGHT -> {
                    selectedIndex = Color.WHITE
                    strokeColor = Color.BLACK
                    hintColor = ContextCompat.getColor(
                        context,
                        com.hal.mnger.os.R.color.primaryContentColorBackgroundLight
                    )

                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorLight)

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_avatar_light)
                }

                ThemeStyle.BACKGROUND_DARK -> {
                    selectedIndex = Color.BLACK
                    strokeColor = Color.WHITE
                    hintColor = ContextCompat.getColor(context, R.color.hintColorTheme)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorDark)

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_gradient_avatar_dark)
                }

                // The only branch that loads blur, brightness and the background URI.
                ThemeStyle.BACKGROUND_CUSTOM -> {
                    selectedIndex = Color.BLACK
                    strokeColor = Color.WHITE
                    hintColor = ContextCompat.getColor(context, R.color.hintColorTheme)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorDark)

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_gradient_avatar_dark)
                    loadEffectSettings()
                }

                ThemeStyle.RAIN -> {
                    selectedIndex = Color.BLACK
                    strokeColor = Color.WHITE

                    hintColor = ContextCompat.getColor(context, R.color.hintColorTheme)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorDark)

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_gradient_avatar_dark)
                    // The bitmap is decoded again on every applyTheme call; nothing reuses an
                    // earlier decode.
                    themeBitmap = loadAssetBitmap(context, "themes/rain/avatar.webp")

                }

                ThemeStyle.PINK -> {
                    selectedIndex = Color.WHITE
                    strokeColor = Color.BLACK
                    hintColor = ContextCompat.getColor(context, R.color.hintColorPink)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorLight)

                    themeBitmap = loadAssetBitmap(context, "themes/pink/avatar.webp")

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_avatar_light)
                }

                ThemeStyle.RYAN -> {
                    selectedIndex = Color.WHITE
                    strokeColor = Color.BLACK
                    hintColor = ContextCompat.getColor(context, R.color.hintColorRyan)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorLight)

                    themeBitmap = loadAssetBitmap(context, "themes/ryan/avatar.webp")

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_avatar_light)

                }

                ThemeStyle.NOEL -> {

                    selectedIndex = Color.WHITE
                    strokeColor = Color.BLACK
                    hintColor = ContextCompat.getColor(context, R.color.hintColorNoel)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorLight)

                    themeBitmap = loadAssetBitmap(context, "themes/noel/avatar.webp")
                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_avatar_light)
                }

                ThemeStyle.ELECTRONIC -> {
                    selectedIndex = Color.BLACK
                    strokeColor = Color.WHITE
                    hintColor = ContextCompat.getColor(context, R.color.hintColorElectronic)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorDark)

                    themeBitmap =
                        loadAssetBitmap(context, "themes/electronic/avatar.webp")

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_gradient_avatar_dark)
                }

                ThemeStyle.CITY -> {
                    selectedIndex = Color.BLACK
                    strokeColor = Color.WHITE
                    hintColor = ContextCompat.getColor(context, R.color.hintColorCity)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorDark)

                    themeBitmap = loadAssetBitmap(context, "themes/city/avatar.webp")

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_gradient_avatar_dark)
                }

                ThemeStyle.GOLD -> {
                    selectedIndex = Color.BLACK
                    strokeColor = Color.WHITE
                    hintColor = ContextCompat.getColor(context, R.color.hintColorGold)
                    roundRadiusColor =
                        ContextCompat.getColor(context, com.hal.mnger.os.R.color.roundRadiusColorDark)

                    themeBitmap = loadAssetBitmap(context, "themes/gold/avatar.webp")

                    avatarColorNames =
                        context.resources.getStringArray(com.hal.mnger.os.R.array.list_color_gradient_avatar_dark)
                }
            }
        }

        /**
         * use closes the asset stream whether or not decoding succeeds. An IOException is printed
         * and turned into null; data that BitmapFactory cannot decode also ends up as null.
         */
        private fun loadAssetBitmap(context: Context, filePath: String): Bitmap? {
            return try {
                context.assets.open(filePath).use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        // Colors are stored as ints separated by "/"
        fun loadGradientColors(): IntArray {
            // Example: "-1/-16777216/" splits to "-1", "-16777216" and "", the trailing empty part
            // is dropped, and the result is [-1, -16777216]. An empty string splits to one empty
            // part, which is dropped, so the three-color default is used. A non-number such as "x"
            // throws NumberFormatException, and the catch replaces any half-filled array with the
            // default.
            try {
                if (gradientColors == null) {
                    val colorsString =
                        AppPreferences.getInstance().getString("key_list_colors_gradient", "")
                    val colors = colorsString?.split("/")?.dropLastWhile { it.isEmpty() }
                        ?.toTypedArray()

                    if (colors != null && colors.isNotEmpty()) {
                        gradientColors = IntArray(colors.size)
                        for (i in colors.indices) {
                            gradientColors?.let { it[i] = colors[i].toInt() }
                        }
                    } else {
                        gradientColors = intArrayOf(
                            Color.parseColor("#FF8FB2"),
                            Color.parseColor("#A997FD"),
                            Color.parseColor("#00E5FF")
                        )
                    }
                }
            } catch (e: Exception) {
                gradientColors = intArrayOf(
                    Color.parseColor("#FF8FB2"),
                    Color.parseColor("#A997FD"),
                    Color.parseColor("#00E5FF")
                )
            }

            // Non-null here because each path above either found the field set or assigned it.
            return gradientColors!!
        }

        /**
         * Same parsing and caching as loadGradientColors under its own key; the default is two
         * equal light grays, giving a flat gradient.
         */
        fun loadReceivedGradientColors(): IntArray {
            try {
                if (receivedGradientColors == null) {
                    val colorsString = AppPreferences.getInstance()
                        .getString("key_list_colors_gradient_received", "")
                    val colors = colorsString?.split("/")?.dropLastWhile { it.isEmpty() }
                        ?.toTypedArray()

                    if (colors != null && colors.isNotEmpty()) {
                        receivedGradientColors = IntArray(colors.size)
                        for (i in colors.indices) {
                            receivedGradientColors?.let { it[i] = colors[i].toInt() }
                        }
                    } else {
                        receivedGradientColors = intArrayOf(
                            Color.parseColor("#F0F0F0"),
                            Color.parseColor("#F0F0F0")
                        )
                    }
                }
            } catch (e: Exception) {
                receivedGradientColors = intArrayOf(
                    Color.parseColor("#F0F0F0"),
                    Color.parseColor("#F0F0F0")
                )
            }

            return receivedGradientColors!!
        }

        /**
         * Same parsing and caching under the background key, with two raw int colors as the
         * default.
         */
        fun loadBackgroundGradientColors(): IntArray {
            try {
                if (backgroundGradientColors == null) {
                    val colorsString = AppPreferences.getInstance()
                        .getString("key_list_colors_background_gradient", "")
                    val colors = colorsString?.split("/")?.dropLastWhile { it.isEmpty() }
                        ?.toTypedArray()

                    if (colors != null && colors.isNotEmpty()) {
                        backgroundGradientColors = IntArray(colors.size)
                        for (i in colors.indices) {
                            backgroundGradientColors?.let { it[i] = colors[i].toInt() }
                        }
                    } else {
                        backgroundGradientColors = intArrayOf(
                            -272506,
                            -9437219,
                        )
                    }
                }
            } catch (e: Exception) {
                backgroundGradientColors = intArrayOf(
                    -272506,
                    -9437219,
                )
            }

            return backgroundGradientColors!!
        }

        /**
         * Centers the gradient at half the width and 80% of the height, with a radius equal to the
         * shorter side. Example: a 100x60 view gives center (50, 48) and radius 60. A null
         * positions array spaces the colors evenly, and REPEAT tiling restarts the colors past the
         * radius.
         */
        private class GradientShaderFactory(private val colors: IntArray) : ShapeDrawable.ShaderFactory() {
            private val xRatio = 0.5f
            private val yRatio = 0.8f
            private val radiusRatio = 1.0f
            override fun resize(width: Int, height: Int): android.graphics.Shader {
                val x = width * xRatio
                val y = height * yRatio
                val radius = min(width, height) * radiusRatio
                return RadialGradient(
                    x,
                    y,
                    radius,
                    colors,
                    null,
                    android.graphics.Shader.TileMode.REPEAT
                )
            }
        }
    }

    /** Picks one of the preset text gradients at random on each call. */
    object RandomInstant {
        /**
         * Four presets of three colors each; selectGradient picks among them.
         */
        private val gradients = arrayOf(
            intArrayOf(Color.parseColor("#FF8FB2"), Color.parseColor("#A997FD"), Color.parseColor("#00E5FF")),
            intArrayOf(Color.parseColor("#FFD200"), Color.parseColor("#64DF10"), Color.parseColor("#00DFBB")),
            intArrayOf(Color.parseColor("#005FFF"), Color.parseColor("#830AFF"), Color.parseColor("#FF2E19")),
            intArrayOf(Color.parseColor("#FFDC2D"), Color.parseColor("#FF9215"), Color.parseColor("#FF4F00"))
        )

        /**
         * Random.nextInt(4) yields 0..3; copyOf lets callers change the returned array without
         * changing the preset.
         */
        @JvmStatic fun selectGradient(): IntArray = gradients[Random.nextInt(gradients.size)].copyOf()
    }

    /**
     * applyTheme has a branch for every value, so a new value needs a branch there to get its
     * colors and avatar list.
     */
    enum class ThemeStyle {
        LIGHT,
        DARK,
        STAR_WARS,
        MESSENGER_OS,
        BACKGROUND_LIGHT,
        BACKGROUND_DARK,
        BACKGROUND_CUSTOM,
        RAIN,
        PINK,
        GOLD,
        ELECTRONIC,
        NOEL,
        CITY,
        RYAN
    }
}
