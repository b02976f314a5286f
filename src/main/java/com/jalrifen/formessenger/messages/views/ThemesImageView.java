/*
 * Paints the chat background for the theme reported by ChatTheme, choosing one of several sources:
 * a solid color, a bundled wallpaper loaded through Glide, a gradient, a user-picked image that
 * may be blurred, or a star field drawn into its own bitmap. The choice is made once in
 * applyTheme, called from the two constructors that take attributes. For the star theme,
 * applyTheme only sets the paint and star count; generateStars builds the stars and bitmap once
 * the view has a size, and onDraw paints that bitmap over the normal image content.
 */
package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.jalrifen.formessenger.messages.model.ImageTransform;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.util.DrawableUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays the chat background for the current theme.
 */
public final class ThemesImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Shared by every star; getBmStar changes its alpha before each circle, so its color holds
     * only between applyTheme and the next render.
     */
    private final Paint starPaint = new Paint();
    /**
     * Positions and radii produced by generateStars; getBmStar reads this list to paint the
     * bitmap.
     */
    private final ArrayList<ImageTransform> stars = new ArrayList<>();
    /**
     * Null until the view has a non-zero size and generateStars has run; onDraw uses null to mean
     * the stars still need building.
     */
    private Bitmap starBitmap;
    /**
     * Replaced in applyTheme for the star theme, so this starting value is overwritten before any
     * stars are generated.
     */
    private int starCount = 700;

    public ThemesImageView(final Context context) {
        super(context);
    }

    public ThemesImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public ThemesImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    /**
     * A null theme or a style with no case falls past the switch to the rain wallpaper at the end;
     * every handled case returns early.
     */
    private final void applyTheme() {
        ChatTheme.ThemeStyle theme = ChatTheme.getTheme();
        if (theme != null) {
            switch (theme) {
                case LIGHT:
                case DARK:
                case MESSENGER_OS: {
                    setBackgroundColor(ChatTheme.getSelectedIndex());
                    return;
                }
                case NOEL: {
                    Glide.with(this.getContext()).load("file:///android_asset/themes/noel/wallpaper.jpg").asBitmap().into(this);
                    return;
                }
                case PINK: {
                    Glide.with(this.getContext()).load("file:///android_asset/themes/pink/wallpaper.jpg").asBitmap().into(this);
                    return;
                }
                case ELECTRONIC: {
                    Glide.with(this.getContext()).load("file:///android_asset/themes/electronic/wallpaper.jpg").asBitmap().into(this);
                    return;
                }
                case GOLD: {
                    Glide.with(this.getContext()).load("file:///android_asset/themes/gold/wallpaper.webp").asBitmap().into(this);
                    return;
                }
                case CITY: {
                    Glide.with(this.getContext()).load("file:///android_asset/themes/city/wallpaper.jpg").asBitmap().into(this);
                    return;
                }
                case RYAN: {
                    Glide.with(this.getContext()).load("file:///android_asset/themes/ryan/wallpaper.webp").asBitmap().into(this);
                    return;
                }
                case STAR_WARS: {
                    this.starPaint.setColor(AppPreferences.Companion.getInstance().getInt("key_color_star", Color.parseColor("#68FEFB")));
                    // Maps the stored setting 1 to 5 onto a star count; any value outside that
                    // range shares the branch of 3, giving 600.
                    switch (AppPreferences.Companion.getInstance().getInt("key_number_star", 3)) {
                        case 1: {
                            this.starCount = 300;
                            break;
                        }
                        case 2: {
                            this.starCount = 450;
                            break;
                        }
                        default:
                        case 3: {
                            this.starCount = 600;
                            break;
                        }
                        case 4: {
                            this.starCount = 750;
                            break;
                        }
                        case 5: {
                            this.starCount = 900;
                            break;
                        }
                    }
                    this.starPaint.setAntiAlias(true);
                    this.starPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    this.starPaint.setStrokeWidth(1.0f);
                    // Posted to the view's queue so that it runs later on the UI thread, when
                    // getWidth and getHeight have a better chance of being set than inside the
                    // constructor.
                    this.post((Runnable) new Runnable() {
                        @Override
                        public final void run() {
                            ThemesImageView.this.generateStars();
                        }
                    });
                    return;
                }
                case BACKGROUND_LIGHT:
                case BACKGROUND_DARK: {
                    setBackground((Drawable) DrawableUtils.Companion.createGradientDrawable(ChatTheme.ThemeHelper.loadBackgroundGradientColors(), this));
                    return;
                }
                case BACKGROUND_CUSTOM: {
                    // the file's modification time is the cache signature, so a replaced image is reloaded
                    Glide.with(getContext()).load(ChatTheme.getBackgroundUri()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                            .signature((Key) new StringSignature(String.valueOf(new File(Uri.parse(ChatTheme.getBackgroundUri()).getPath()).lastModified())))
                            .into((Target) new SimpleTarget() {
                        @Override
                        public final void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // If the custom image cannot be loaded, the view falls back to the
                            // theme's plain color.
                            setBackgroundColor(ChatTheme.getSelectedIndex());
                        }

                        @Override
                        public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            Bitmap bitmap = (Bitmap) resource;
                            try {
                                // A blur level of zero shows the image unchanged; any other level
                                // goes through Blurry with that level as the radius.
                                if (ChatTheme.getBlurLevel() == 0) {
                                    setImageBitmap(bitmap);
                                } else {
                                    if (ChatTheme.getBrightnessLevel() >= 10) {
                                        // The brightness level is pasted in front of six zeros, so
                                        // a level of 25 gives "#25000000": black with an alpha
                                        // byte of 0x25, laid over the blurred image as a dark
                                        // tint.
                                        jp.wasabeef.blurry.Blurry.with(getContext()).radius(ChatTheme.getBlurLevel()).color(Color.parseColor("#" + ChatTheme.getBrightnessLevel() + "000000")).from(bitmap).into((ImageView) ThemesImageView.this);
                                    } else {
                                        jp.wasabeef.blurry.Blurry.with(getContext()).radius(ChatTheme.getBlurLevel()).color(Color.parseColor("#10000000")).from(bitmap).into((ImageView) ThemesImageView.this);
                                    }
                                }
                            } catch (Exception e) {
                                setBackgroundColor(ChatTheme.getSelectedIndex());
                            }
                        }
                    });
                    return;
                }
                default: {
                    break;
                }
            }
        }
        Glide.with(getContext()).load("file:///android_asset/themes/rain/wallpaper.jpg").asBitmap().into(this);
    }

    private void generateStars() {
        // A zero width or height would give Random.nextInt an empty range and make
        // Bitmap.createBitmap fail, so nothing is built until the view has been laid out.
        if (getWidth() * getHeight() != 0) {
            int count = this.starCount;
            // The bound is inclusive, so a count of 600 makes 601 stars.
            for (int i = 0; i <= count; i++) {
                ImageTransform star = new ImageTransform();
                star.translateX = kotlin.random.Random.Default.nextInt(0, getWidth());
                star.translateY = kotlin.random.Random.Default.nextInt(0, getHeight());
                // The scale becomes the circle radius in getBmStar, somewhere from 0 up to just
                // under 2 pixels.
                star.scale = (float) kotlin.random.Random.Default.nextDouble(0.0, 2.0);
                this.stars.add(star);
            }
            this.starBitmap = getBmStar();
            invalidate();
        }
    }

    private Bitmap getBmStar() {
        // Covers the whole view; RGB_565 has no alpha channel, so the black fill below makes the
        // bitmap fully opaque.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = this.starPaint;
        for (Object next : stars) {
            ImageTransform star = (ImageTransform) next;
            // Each star gets a new random opacity from 0 to 254 every time the bitmap is built, so
            // the stars vary in brightness.
            int nextInt = kotlin.random.Random.Default.nextInt(255);
            paint.setAlpha(nextInt);
            canvas.drawCircle(star.translateX,
                    star.translateY, star.scale, paint);
        }
        return bitmap;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The base image is drawn first so that, for the star theme, the opaque star bitmap lands
        // on top of it.
        super.onDraw(canvas);
        if (canvas != null) {
            if (ChatTheme.getTheme() == ChatTheme.ThemeStyle.STAR_WARS) {
                if (this.starBitmap == null) {
                    // Covers the case where the posted generateStars ran before layout and
                    // returned without building anything; the first onDraw after the view has a
                    // size builds the stars here.
                    generateStars();
                }
                if (this.starBitmap != null) {
                    canvas.drawBitmap(this.starBitmap, 0.0f, 0.0f, null);
                }
            }
        }
    }
}
