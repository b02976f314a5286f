/*
 * A text view that loads one of three bundled typeface files chosen by the XML textStyle attribute
 * and can paint its text with a horizontal colour gradient. The constructors call applyFont, which
 * sets the typeface and then calls updateGradient. setGradientText turns the gradient on or off.
 * The gradient spans the full screen width. A runnable posted to the view shifts it by the view's
 * position on screen and then sets it as the text paint's shader, so the gradient appears only
 * after that runnable runs.
 */
package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.fonts.FontCache;

public class MessengerBaseTextView extends AppCompatTextView {

    public static final Companion COMPANION = new Companion((byte) 0);
    /**
     * Defaults to false and only setGradientText changes it; updateGradient does nothing while it
     * is false.
     */
    private boolean gradientText;
    private final int[] defaultColors = {-272506, -9437219, -196403};
    /**
     * Each updateGradient call replaces this with the array returned by
     * ChatTheme.RandomInstant.selectGradient().
     */
    private int[] gradientColors = {-272506, -9437219, -196403};

    public MessengerBaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        // In the layout editor's preview, font loading is skipped and the default typeface stays.
        if (!isInEditMode()) {
            applyFont(context, attrs);
        }
    }

    public MessengerBaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        if (!isInEditMode()) {
            applyFont(context, attrs);
        }
    }

    private final void updateGradient() {
        if (gradientText) {
            gradientColors = ChatTheme.RandomInstant.selectGradient();
            Resources resources = getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // The gradient runs in pixels from x = 0 to the display width and tiles with REPEAT
            // past that edge.
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, (float) displayMetrics.widthPixels, 0.0f, gradientColors, null, Shader.TileMode.REPEAT);
            // Shift the screen-wide gradient so it lines up with this view's position on screen
            post((Runnable) new Runnable() {
                @Override
                public final void run() {
                    int[] location = new int[2];
                    // The position is read when the posted runnable runs, not while updateGradient
                    // itself runs.
                    MessengerBaseTextView.this.getLocationOnScreen(location);
                    Matrix matrix = new Matrix();
                    // Example: for a view at screen x = 200, the shader moves left 200 pixels, so
                    // the view's left edge shows the colour found 200 pixels along the screen-wide
                    // gradient.
                    matrix.setTranslate(-(float) location[0], 0.0f);
                    linearGradient.setLocalMatrix(matrix);
                    TextPaint paint = MessengerBaseTextView.this.getPaint();
                    Intrinsics.checkExpressionValueIsNotNull(paint, "paint");
                    paint.setShader(linearGradient);
                    MessengerBaseTextView.this.invalidate();
                }
            });
        }
    }

    /**
     * Uses Android's textStyle flag values: 1 (bold) selects the bold file and 2 (italic) the
     * regular file. A value of 0, a value of 3, or a missing attribute selects the medium file.
     */
    private final void applyFont(Context context, AttributeSet attrs) {
        String str;
        try {
            int attributeIntValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
            if (attributeIntValue == 1) {
                str = "Quicksand-Bold.ttf";
            } else if (attributeIntValue == 2) {
                str = "Quicksand-Regular.ttf";
            } else if (attributeIntValue != 3) {
                str = "Quicksand-Medium.ttf";
            } else {
                str = "Quicksand-Medium.ttf";
            }
            setTypeface(FontCache.COMPANION.getTypeface(context, str));
            // During construction gradientText is still false, so this call sets no shader; the
            // gradient appears only after setGradientText(true).
            updateGradient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With true, the shader arrives later through updateGradient's posted runnable, which
     * invalidates again. With false, removing the shader makes the text draw in its plain text
     * colour straight away.
     */
    public final void setGradientText(boolean gradientText) {
        this.gradientText = gradientText;
        if (gradientText) {
            updateGradient();
        } else {
            getPaint().setShader(null);
        }
        invalidate();
    }

    /**
     * Holds no members; the byte argument is ignored and only selects the public constructor used
     * for COMPANION.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
