/*
 * Provides drawing helpers. One shrinks a bitmap to a fixed width of 500 pixels and keeps its
 * aspect ratio; the other makes a rectangle drawable filled with a diagonal linear gradient across
 * a view. Both return a new bitmap or drawable, except that a bitmap already 500 pixels wide or
 * narrower is returned unchanged.
 */
package com.jalrifen.formessenger.messages.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DrawableUtils {

    public static final DrawableUtils.Companion companion = new DrawableUtils.Companion((byte) 0);

    public static final class Companion {

        public static Bitmap scaleBitmap(Bitmap bitmap) {
            Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");

            try {
                Intrinsics.checkParameterIsNotNull(bitmap, "bitmapUri");

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int desiredWidth = 500;
                if (width > desiredWidth) {
                    // The height keeps the aspect ratio using integer division: a 1000 by 800
                    // bitmap gives 800 * 500 / 1000 = 400.
                    int desiredHeight = height * desiredWidth / width;
                    Bitmap scaledBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
                    float widthRatio = 500.0F / (float) bitmap.getWidth();
                    float heightRatio = (float) desiredHeight / (float) bitmap.getHeight();
                    float pivotY = (float) desiredHeight / 2.0F;
                    Matrix scaleMatrix = new Matrix();
                    // The source is drawn centred on the target's centre (250, pivotY), and the
                    // scale is applied about that same point, which maps the source exactly onto
                    // the new bitmap. For a 1000 by 800 source, it is drawn at (-250, -200), and a
                    // 0.5 scale about (250, 200) moves that corner to (0, 0).
                    scaleMatrix.setScale(widthRatio, heightRatio, 250.0F, pivotY);
                    Canvas canvas = new Canvas(scaledBitmap);
                    canvas.setMatrix(scaleMatrix);
                    canvas.drawBitmap(bitmap, 250.0F - bitmap.getWidth() / 2, pivotY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
                    Bitmap result = scaledBitmap;

                    Intrinsics.checkExpressionValueIsNotNull(result, "scaledBitmap");
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return bitmap;
        }

        public static Drawable createGradientDrawable(final int[] colors, final View view) {
            Intrinsics.checkParameterIsNotNull(colors, "colors");
            Intrinsics.checkParameterIsNotNull(view, "view");
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public final Shader resize(int width, int height) {
                    // The gradient runs from the view's top-left corner to its bottom-right corner
                    // using the view's current size, not the width and height passed to resize.
                    // The null positions spread the colors evenly, and LinearGradient needs at
                    // least two colors.
                    return new LinearGradient(0.0F, 0.0F, view.getWidth(), view.getHeight(), colors, null, Shader.TileMode.REPEAT);
                }
            };
            PaintDrawable drawable = new PaintDrawable();
            drawable.setShape(new RectShape());
            drawable.setShaderFactory(shaderFactory);
            return drawable;
        }

        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
