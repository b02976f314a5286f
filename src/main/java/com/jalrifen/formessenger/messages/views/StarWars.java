/*
 * A view that shows randomly placed, randomly faded dots on black. spawnStars sets the dot count
 * from a density level and posts work that runs once the view has a size. That work gives each dot
 * a random position and radius, renders them all into one bitmap with getBmStar, and invalidates.
 * onDraw only copies that cached bitmap, so the dots stay fixed until spawnStars runs again. The
 * constructor reads the dot colour and the starting level from AppPreferences.
 */
package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;

import com.jalrifen.formessenger.messages.model.ImageTransform;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public final class StarWars extends View {
    public final Paint paint = new Paint();
    /**
     * spawnStars clears this at its start and its posted runnable refills it; getBmStar reads it.
     */
    private final ArrayList<ImageTransform> stars = new ArrayList<>();
    private int starCount;
    public int color;
    /**
     * Null until the first posted runnable finishes; until then onDraw draws nothing.
     */
    public Bitmap starBitmap;

    public StarWars(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and the style falls back to
        // android.R.attr.textViewStyle.
        this(context, null, 0, 6);
    }

    public StarWars(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps attrs and replaces only the style with android.R.attr.textViewStyle.
        this(context, attributeSet, 0, 4);
    }

    // mask bits select which arguments fall back to their defaults
    private StarWars(Context context, AttributeSet attributeSet, int defStyleAttr, int mask) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? android.R.attr.textViewStyle : defStyleAttr);
    }

    public StarWars(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // spawnStars replaces this 700 before any dots are made.
        this.starCount = 700;
        this.color = AppPreferences.Companion.getInstance().getInt("key_color_star", Color.parseColor("#68FEFB"));
        int numberStar = AppPreferences.Companion.getInstance().getInt("key_number_star", 3);
        this.paint.setColor(this.color);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(1.0f);
        spawnStars(numberStar);
    }

    /**
     * Levels 1 to 5 map to 300 through 900 in steps of 150; any other level gives 600, the same as
     * level 3.
     */
    private static int starCountFor(int level) {
        switch (level) {
            case 1:
                return 300;
            case 2:
                return 450;
            case 3:
                return 600;
            case 4:
                return 750;
            case 5:
                return 900;
            default:
                return 600;
        }
    }

    public final void spawnStars(int level) {
        this.stars.clear();
        this.starCount = starCountFor(level);
        // Place the stars once the view has been laid out and knows its size
        post((Runnable) new Runnable() {
            @Override
            public final void run() {
                // A view that is gone or not laid out has no room for stars, and no bitmap can be
                // made at zero size.
                if (StarWars.this.getWidth() * StarWars.this.getHeight() == 0) {
                    return;
                }
                int count = StarWars.this.starCount;
                if (count >= 0) {
                    int i = 0;
                    while (true) {
                        ImageTransform imageTransform = new ImageTransform();
                        // Positions fall in [0, width) and [0, height), and the radius in [0, 2)
                        // pixels.
                        imageTransform.translateX = Random.Default.nextInt(0, StarWars.this.getWidth());
                        imageTransform.translateY = Random.Default.nextInt(0, StarWars.this.getHeight());
                        imageTransform.scale = (float) Random.Default.nextDouble(0.0d, 2.0d);
                        StarWars.this.stars.add(imageTransform);
                        // The loop runs for i = 0 through count inclusive, so level 3 (count 600)
                        // adds 601 dots.
                        if (i == count) {
                            break;
                        }
                        i++;
                    }
                }
                StarWars starWars = StarWars.this;
                starWars.starBitmap = starWars.getBmStar();
                StarWars.this.invalidate();
            }
        });
    }

    /**
     * Needs a non-zero width and height, since Bitmap.createBitmap rejects zero sizes; RGB_565 has
     * no alpha channel, so the result is opaque.
     */
    public final Bitmap getBmStar() {
        Bitmap createBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawColor(Color.BLACK);
        Iterator<ImageTransform> it = this.stars.iterator();
        while (it.hasNext()) {
            ImageTransform next = it.next();
            // Every call picks a new alpha from 0 to 254 for each dot, so rebuilding the bitmap
            // changes each dot's brightness even when positions stay the same.
            int alpha = Random.Default.nextInt(255);
            this.paint.setAlpha(alpha);
            canvas.drawCircle(next.translateX, next.translateY, next.scale, this.paint);
        }
        Intrinsics.checkExpressionValueIsNotNull((Object) createBitmap, "bitmap");
        return createBitmap;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            Bitmap bitmap = this.starBitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
            }
        }
    }
}
