/*
 * A text view with the same bundled-font choice and optional screen-aligned gradient as
 * MessengerBaseTextView. It differs in that font loading is not wrapped in a try/catch, and it has
 * an onDetachedFromWindow override that only forwards. The constructors pick the typeface through
 * applyFont. setGradientText turns the gradient on: updateGradient builds a screen-wide
 * LinearGradient, and a posted runnable installs it as the paint's shader.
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

public class MessengerTextView extends AppCompatTextView {

    public static final Companion COMPANION = new Companion((byte) 0);
    /**
     * False until setGradientText(true); while it is false, updateGradient returns without
     * touching the paint.
     */
    private boolean gradientText;
    private final int[] defaultColors = {-272506, -9437219, -196403};
    /**
     * Each updateGradient call overwrites this with the colours returned by
     * ChatTheme.RandomInstant.selectGradient().
     */
    private int[] gradientColors = {-272506, -9437219, -196403};

    public MessengerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        // Skipped in the layout editor's preview, which then shows the default typeface.
        if (!isInEditMode()) {
            applyFont(context, attrs);
        }
    }

    public MessengerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        if (!isInEditMode()) {
            applyFont(context, attrs);
        }
    }

    /**
     * An empty holder; the byte argument is unused and only picks the public constructor that
     * builds COMPANION.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    private final void updateGradient() {
        if (gradientText) {
            gradientColors = ChatTheme.RandomInstant.selectGradient();
            Resources resources = getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // The gradient's x runs in screen pixels from 0 to the display width, so each glyph's
            // colour depends on where it sits on screen rather than on the view's width.
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, (float) displayMetrics.widthPixels, 0.0f, gradientColors, null, Shader.TileMode.REPEAT);
            // Shift the screen-wide gradient so it lines up with this view's position on screen
            post((Runnable) new Runnable() {
                @Override
                public final void run() {
                    int[] location = new int[2];
                    MessengerTextView.this.getLocationOnScreen(location);
                    Matrix matrix = new Matrix();
                    // Example: a view whose left edge is at screen x = 300 gets translate(-300,
                    // 0), so its local x = 0 takes the colour at screen x = 300.
                    matrix.setTranslate(-(float) location[0], 0.0f);
                    linearGradient.setLocalMatrix(matrix);
                    TextPaint paint = MessengerTextView.this.getPaint();
                    Intrinsics.checkExpressionValueIsNotNull(paint, "paint");
                    paint.setShader(linearGradient);
                    MessengerTextView.this.invalidate();
                }
            });
        }
    }

    private final void applyFont(Context context, AttributeSet attrs) {
        String str;
        int attributeIntValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        if (attributeIntValue == 1) {
            str = "Quicksand-Bold.ttf";
        } else if (attributeIntValue != 2) {
            str = "Quicksand-Medium.ttf";
        } else {
            str = "Quicksand-Regular.ttf";
        }
        // Exceptions from reading the attribute or from getTypeface propagate out of the
        // constructor.
        setTypeface(FontCache.COMPANION.getTypeface(context, str));
        // During construction gradientText is still false, so this call has no effect.
        updateGradient();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Enabling runs updateGradient again, which fetches a new colour array and applies the shader
     * once the posted runnable runs. Disabling clears the shader, so the text uses its normal
     * colour.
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
}
