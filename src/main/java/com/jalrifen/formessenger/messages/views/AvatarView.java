/*
 * Draws a contact avatar in two layers. The background is either a translucent circle or a theme
 * bitmap stretched over the view. The foreground is either the set text, centred, or a tinted
 * person icon when the text is empty. Colours are fixed once at construction from the current
 * ChatTheme, using a colour name picked at random from the theme's avatar list, so two instances
 * can differ. The icon's source rectangle follows its bitmap, while its destination rectangle is
 * rebuilt from the view size on every draw.
 */
package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.fonts.FontCache;

public final class AvatarView extends View {


    /**
     * Empty text makes onDraw show the icon instead; it must not be null, since onDraw reads its
     * length.
     */
    private String text = "";


    /**
     * Foreground icon, decoded from ic_avatar at setup and replaced by setAvatarResource.
     */
    private Bitmap bitmapUser;

    private RectF rectDstUser = new RectF();

    /**
     * Source rectangles span the whole bitmap; rectSrcAvatar stays empty when the theme gives no
     * bitmap.
     */
    private Rect rectSrcUser = new Rect();

    private Rect rectSrcAvatar = new Rect();

    private RectF rectDstAvatar = new RectF();

    private Bitmap avatarBitmap;

    private Matrix matrix;

    private Paint paintText = new Paint();

    private Paint paintAvatar = new Paint();

    private Paint paintUser = new Paint();

    private Paint paintBackground = new Paint();

    private Handler handler;

    private boolean isRoundShape = true;

    /**
     * Chooses the icon's size: half the view width when true, a third when false.
     */
    private boolean isCircle;

    /**
     * True draws the circle background, false the theme bitmap; initAttributes sets it from the
     * theme.
     */
    private boolean isDrawGradient = true;

    /**
     * False suppresses both the text and the icon.
     */
    private boolean isDrawText = true;


    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, com.jalrifen.formessenger.messages.R.styleable.AvatarView);
        isRoundShape = ta.getBoolean(com.jalrifen.formessenger.messages.R.styleable.AvatarView_avatarRoundShape, true);
        ta.recycle();

        handler = new Handler();

        // Replaces the field's initial Paint with an anti-aliased one before styling it.
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setAntiAlias(true);
        paintUser.setAntiAlias(true);
        paintBackground.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setColor(Color.WHITE);
        paintUser.setColor(Color.WHITE);
        paintText.setTypeface(FontCache.COMPANION.getTypeface(context, "Quicksand-Medium.ttf"));
        paintText.setTextSize(getResources().getDimension(com.hal.mnger.os.R.dimen.avatar_text_size));

        matrix = new Matrix();

        String[] colorsNames = ChatTheme.getAvatarColorNames();

        Integer colorCount = colorsNames != null ? colorsNames.length : null;

        // Picks a uniform index in [0, count); nextInt needs a bound above zero, so the name list
        // must be non-empty.
        Integer randomIndex = colorCount != null ? kotlin.random.Random.Default.nextInt(colorCount.intValue()) : null;

        String nameColor = null;
        if (randomIndex != null) {
            String[] colorsNamesPicked = ChatTheme.getAvatarColorNames();
            if (colorsNamesPicked != null) nameColor = colorsNamesPicked[randomIndex];
        }

        // The chosen name must be a colour string that Color.parseColor accepts.
        int color = Color.parseColor(nameColor);


        ChatTheme.ThemeStyle themeStyle = ChatTheme.getTheme();

        boolean isDrawCanvasGradient = true;

        // Themes not handled below (and a missing theme) draw the theme bitmap instead of a circle
        themeSetup:
        {
            if (themeStyle != null) {
                switch (themeStyle) {

                    case LIGHT:
                    case BACKGROUND_LIGHT:
                    case BACKGROUND_DARK:
                    case BACKGROUND_CUSTOM:
                    case DARK:
                    case STAR_WARS:

                        paintBackground.setColor(color);
                        // setAlpha must follow setColor, which also sets alpha. 50 of 255 is about
                        // 20% opacity, so the circle is a faint wash of the colour that the text
                        // and icon use at full strength.
                        paintBackground.setAlpha(50);

                        paintText.setColor(color);

                        // SRC_IN keeps the icon's alpha shape but paints its pixels in the given
                        // colour.
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                        paintUser.setColorFilter(filter);
                        break themeSetup;

                    case MESSENGER_OS:

                        // This theme uses a fixed opaque grey circle with white text and icon,
                        // ignoring the random colour.
                        paintBackground.setColor(Color.parseColor("#9498A2"));
                        paintText.setColor(Color.WHITE);

                        PorterDuffColorFilter filterMessengerOS = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                        paintUser.setColorFilter(filterMessengerOS);
                        break themeSetup;

                    default:
                        break;
                }
            }

            avatarBitmap = ChatTheme.getThemeBitmap();
            getRectSrcAvatar();

            // Here the random colour still tints the text and icon drawn over the theme bitmap.
            paintText.setColor(color);
            PorterDuffColorFilter solidFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            paintUser.setColorFilter(solidFilter);

            isDrawCanvasGradient = false;
        }
        this.isDrawGradient = isDrawCanvasGradient;

        // Default icon; its source rectangle is set right after.
        Bitmap bitmapDecode = BitmapFactory.decodeResource(context.getResources(), com.hal.mnger.os.R.drawable.ic_avatar);
        bitmapUser = bitmapDecode;

        getRectSrc();

        // The view has no size during construction, so the icon rectangle is computed when this
        // runs later; onDraw recomputes it anyway before drawing the icon.
        post(new Runnable() {

            @Override
            public void run() {
                getRectF();
            }
        });

    }

    private void getRectAvatar() {

        rectDstAvatar.left = 0;
        rectDstAvatar.top = 0;
        // The theme bitmap is scaled to fill the whole view, so its aspect ratio is not kept.
        rectDstAvatar.right = getWidth();
        rectDstAvatar.bottom = getHeight();
    }

    private void getRectF() {

        float width;
        float height;

        // Example: a 120x120 view with a 48x48 icon gives width 40 and height 40, placed from 40
        // to 80 each way; with isCircle the width is 60, placed from 30 to 90. The width uses
        // integer division, so a 121-pixel view also gives 40 or 60.
        if (isCircle) {
            width = (getWidth() / 2);
            height = (width * bitmapUser.getHeight()) / bitmapUser.getWidth();
        } else {
            width = ((getWidth()) / 3);
            height = (width * bitmapUser.getHeight()) / bitmapUser.getWidth();
        }
        float x = (getWidth() - width) / 2;
        float y = (getHeight() - height) / 2;
        rectDstUser.left = x;
        rectDstUser.top = y;
        rectDstUser.right = x + width;
        rectDstUser.bottom = y + height;

    }

    private void getRectSrc(){
        rectSrcUser.left = 0;
        rectSrcUser.top = 0;
        rectSrcUser.right = bitmapUser.getWidth();
        rectSrcUser.bottom = bitmapUser.getHeight();
    }

    private void getRectSrcAvatar() {

        if(avatarBitmap != null) {
            rectSrcAvatar.left = 0;
            rectSrcAvatar.top = 0;
            rectSrcAvatar.right = avatarBitmap.getWidth();
            rectSrcAvatar.bottom = avatarBitmap.getHeight();
        }
    }

    /**
     * Replaces the icon and its size mode. Only the source rectangle is reset here, because onDraw
     * rebuilds the destination.
     */
    public final void setAvatarResource(int resId, boolean isCircle) {
        this.isCircle = isCircle;
        Bitmap bitmapDecode = BitmapFactory.decodeResource(getContext().getResources(), resId);
        bitmapUser = bitmapDecode;
        getRectSrc();
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Edit mode skips initAttributes, leaving bitmaps and colours unset, so both layers are
        // skipped there as well.
        if(!isInEditMode()) {
            if (isDrawGradient) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2), paintBackground);
            } else {
                if (avatarBitmap != null) {
                    getRectAvatar();
                    canvas.drawBitmap(avatarBitmap, rectSrcAvatar, rectDstAvatar, paintAvatar);
                }
            }
        }
        if(!isInEditMode() && isDrawText) {
            int x = getWidth() / 2;
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // to centre the glyphs: ascent -30 and descent 8 give y = h/2 + 11.
            int y = (int) ((getHeight() / 2) - ((paintText.descent() + paintText.ascent()) / 2));
            if (text.length() > 0) {
                canvas.drawText(text, x, y, paintText);
            } else {
                getRectF();
                canvas.drawBitmap(bitmapUser, rectSrcUser, rectDstUser, paintUser);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Neither of these setters calls invalidate, so the change appears on the next redraw.
     */
    public final void setIsDrawGradient(boolean isDrawGradient) {
        this.isDrawGradient = isDrawGradient;
    }

    public final void setIsDrawText(boolean isDrawText) {
        this.isDrawText = isDrawText;
    }

    public final void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Size in pixels, passed straight to the text Paint.
     */
    public final void setTextSize(int textSize) {
        paintText.setTextSize(textSize);
        invalidate();
    }

    /**
     * Both constructors skip all setup in the layout editor.
     */
    public AvatarView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            this.initAttributes(context, attrs);
        }

    }

    public AvatarView(Context context, AttributeSet attrs) {

        super(context, attrs);
        if (!this.isInEditMode()) {
            this.initAttributes(context, attrs);
        }
    }

}
