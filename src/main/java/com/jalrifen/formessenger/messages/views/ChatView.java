/*
 * Draws a chat message bubble behind the text and can also draw an audio-message control: a round
 * button, a track line, a time pill and a play or pause glyph. The bubble's shape depends on
 * `style` (0 to 5), on `typeMessage` (the message's place in a group), on `isSend` (its side) and
 * on `mirrored`. `buildBubblePaths` or `createBubblePath` turns these and `bounds` into paths and
 * padding values. `onDraw` fills the paths with one of two vertical gradient paints. Those
 * gradients span the whole screen height and a scroll listener shifts them by the view's on-screen
 * y, so neighbouring bubbles look like parts of one gradient. `relayout` sizes the audio control
 * from the view height, then places the time text and rebuilds the glyphs from those sizes.
 */
package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.sound.SoundPlayer;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.util.StatusBarHelper;
import com.jalrifen.formessenger.messages.util.ThreadUtils;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChatView extends MessengerBaseTextView {

    /**
     * Draws the duration label inside the progress pill; `relayout` sets its text size to three
     * quarters of `iconSize`, e.g. 30 for an `iconSize` of 40.
     */
    public final Paint textPaint;
    /**
     * Fills the button oval, the track line and the progress pill; `relayout` sets its stroke
     * width to height/20, e.g. 5 px for a view 100 px tall.
     */
    public final Paint iconPaint;
    /**
     * Display density, the factor that turns every dp size in the bubble styles into pixels.
     */
    private final float density;
    /**
     * Length of the horizontal track line: width minus twice `topInset`, e.g. 300 − 60 = 240 for a
     * 300×100 view.
     */
    private int trackWidth;
    /**
     * Side of the square button: height minus twice `topInset`. It also sets the glyph margins and
     * the text size.
     */
    private int iconSize;
    private int topInset;
    /**
     * Margin around the audio control, 0.3 × height (height × 1.5 / 5), e.g. 30 for a view 100 px
     * tall.
     */
    private int inset;
    /**
     * Baseline origin of `timeText`, centred in `progressRect` by `placeTimeText`.
     */
    private int textX;
    private int textY;
    /**
     * Square box of the round button, placed `inset` pixels from the left and top.
     */
    private final RectF playRect;
    /**
     * Pill at the right end of the track that holds the time label; it is 2.5 `iconSize` wide.
     */
    private final RectF progressRect;
    private final float radiusDp;
    private float radiusPx;
    /**
     * Paints for every bubble shape. Each paint holds one of the two shaders below, so `onDraw`
     * picks the gradient by picking the paint.
     */
    private Paint sentPaint;
    private Paint receivedPaint;

    private Shader sentShader;
    private Shader receivedShader;

    /**
     * Translation shared by both shaders; `setPositionGradient` rewrites it with each new screen
     * offset. It stays null until `initGradients` runs.
     */
    private Matrix gradientMatrix;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Gradient span in pixels: screen height plus navigation bar height. It is 0 until
     * `initGradients` runs, and the `setUpGradient` methods reuse it.
     */
    private int gradientHeight;

    private Handler handler;

    /**
     * Gates the scroll offset updates and whether sent bubbles are drawn at all; the constructors
     * and `init` set it to true.
     */
    private boolean animate;

    /**
     * Padding computed by the bubble builders to keep text clear of tails; only `updateGradient`
     * passes these values to `setPadding`.
     */
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    /**
     * 8 dp in pixels, the least padding on any side, e.g. 16 at density 2.
     */
    private int paddingBase;
    /**
     * Whole-view rectangle that every bubble shape is built from. Each method that fills it sets
     * left and top to 0, and the single-line arcs in `createBubblePath` rely on that.
     */
    private RectF bounds;
    private Paint basePaint;
    /**
     * Shape selector for `buildBubblePaths`: 0 uses the single `bubblePath`, and 1 to 5 fill
     * `bubblePaths`.
     */
    private int style;
    /**
     * True for outgoing messages. It selects the sent paint and puts tails and side offsets on the
     * right.
     */
    private boolean isSend;
    private String timeText;
    private Uri soundUri;
    private boolean playing;
    private Path bubblePath;
    /**
     * Position in a group of consecutive messages. Only FA and END get tails in styles 1 to 5, and
     * FA on one line becomes a pill in style 0.
     */
    private BubblePosition typeMessage;
    /**
     * When false, no bubble path is drawn, and `setIsSend` may set a drawable background instead.
     */
    private boolean showBubble;
    /**
     * Used by style 0 only: swaps the corner layout from left to right.
     */
    private boolean mirrored;
    /**
     * When true, `onDraw` paints the audio control over the bubble; `init` sets it to false.
     */
    private boolean drawSound;

    /**
     * Shapes for styles 1 to 5: the body first, then the tail if there is one. Each rebuild clears
     * the list first.
     */
    private final ArrayList<Path> bubblePaths;
    /**
     * Two-bar glyph, drawn while `playing` is true.
     */
    private final Path playPath;
    /**
     * Triangle glyph, drawn while `playing` is false.
     */
    private final Path pausePath;

    private final int minWidth = 50;

    /**
     * Vertical gradient from y 0 to `height` with evenly spaced colours (null positions). It
     * repeats past `height`, so views further down still get colour.
     */
    private static Shader createGradient(float height, int[] colors) {
        return (Shader) (new LinearGradient(0.0F, 0.0F, 0.0F, height, colors, (float[]) null, Shader.TileMode.REPEAT));
    }

    /**
     * This and the static methods below give code outside the class access to private members;
     * `RelayoutRunnable` calls `relayout`.
     */
    public static final void updateGradientOffset(ChatView view, int offset) {
        view.setPositionGradient(offset);
    }

    public static final boolean isAnimating(ChatView view) {
        return view.animate;
    }

    /**
     * Recomputes the audio control's geometry from the current size. For a 300×100 view: `inset`
     * and `topInset` are 30, `iconSize` is 40, `trackWidth` is 240 and `playRect` runs from 30,30
     * to 70,70. `placeTimeText` and `buildIconPaths` run last because they read `progressRect`,
     * the text size, `playRect` and `iconSize`.
     */
    public static final void relayout(ChatView view) {
        RectF rectF = view.bounds;

        rectF.left = 0.0F;
        rectF.top = 0.0F;
        rectF.bottom = (float) view.getHeight();
        rectF.right = (float) view.getWidth();

        float heightConstant = 1.5F;
        float size = (float) view.getHeight();
        int maxSize = 5;
        view.inset = (int) (size * heightConstant / (float) maxSize);

        view.topInset = view.inset;

        // Height left after the top and bottom margins, e.g. 100 − 60 = 40. It is used for both
        // sides, so the button is square.
        int controlSize = view.getHeight() - (view.topInset * 2);
        view.iconSize = controlSize;
        view.trackWidth = view.getWidth() - (view.topInset * 2);

        RectF rectF1 = view.playRect;
        rectF1.left = (float) view.inset;
        rectF1.top = (float) view.topInset;
        rectF1.right = rectF1.left + (float) controlSize;
        rectF1.bottom = rectF1.top + (float) controlSize;

        rectF1 = view.progressRect;
        // The pill ends at the end of the track and starts 2.5 icon sizes to its left, e.g. 270 −
        // 100 = 170.
        rectF1.left = (float) (view.inset + view.trackWidth) - (float) view.iconSize * 2.5F;
        rectF1.top = (float) view.topInset;
        rectF1.right = (float) (view.inset + view.trackWidth);
        rectF1.bottom = rectF1.top + (float) controlSize;

        view.iconPaint.setStrokeWidth((float) view.getHeight() / 20.0F);

        view.textPaint.setTextSize(3.0F * (float) view.iconSize / 4.0F);

        view.placeTimeText();

        // The icon paths are cleared and rebuilt for the new size.
        view.buildIconPaths();

        view.invalidate();
    }

    /**
     * Sets up the paints, the default label "0:00", the FA position, the 8 dp base padding and the
     * theme's bubble style. `init` reads theme settings and creates a `Handler`, and it is skipped
     * in edit mode.
     */
    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.radiusDp = 10.0F;

        this.sentPaint = new Paint();
        this.receivedPaint = new Paint();
        this.animate = true;

        this.bounds = new RectF();
        this.basePaint = new Paint();
        this.iconPaint = new Paint();
        this.playRect = new RectF();
        this.progressRect = new RectF();
        this.textPaint = new Paint();
        this.timeText = "0:00";
        this.playPath = new Path();
        this.pausePath = new Path();

        this.bubblePath = new Path();
        this.typeMessage = BubblePosition.FA;

        this.bubblePaths = new ArrayList<>();
        Resources resources = this.getResources();
        density = resources.getDisplayMetrics().density;
        paddingBase = ((int) (density * (float) 8));

        // Style index used by `buildBubblePaths` and `onDraw`; `setStyle` can replace it later.
        style = (ChatTheme.getBubbleStyle());
        paddingLeft = paddingTop = paddingRight = paddingBottom = paddingBase;
        showBubble = true;
        if (!this.isInEditMode()) {
            this.init();
        }

    }

    /**
     * Repeats the three-argument constructor field by field, so a change to one needs the same
     * change here.
     */
    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.radiusDp = 10.0F;

        this.sentPaint = new Paint();
        this.receivedPaint = new Paint();
        this.animate = true;

        this.bounds = new RectF();
        this.basePaint = new Paint();
        this.iconPaint = new Paint();
        this.playRect = new RectF();
        this.progressRect = new RectF();
        this.textPaint = new Paint();
        this.timeText = "0:00";
        this.playPath = new Path();
        this.pausePath = new Path();

        this.bubblePath = new Path();
        this.typeMessage = BubblePosition.FA;

        this.bubblePaths = new ArrayList<>();
        Resources resources = this.getResources();
        density = resources.getDisplayMetrics().density;
        paddingBase = ((int) (density * (float) 8));

        style = (ChatTheme.getBubbleStyle());
        paddingLeft = paddingTop = paddingRight = paddingBottom = paddingBase;
        showBubble = true;
        if (!this.isInEditMode()) {
            this.init();
        }

    }

    /**
     * Reads theme settings and configures the paints. Only the listed themes build gradient
     * shaders here; for other themes the bubble paints have no shader until `setIsSend` or
     * `setSelectBubble` calls `initGradients`. Any exception is printed and swallowed, so paint
     * settings after the failing step keep their defaults.
     */
    private void init() {
        try {
            this.handler = new Handler();
            this.animate = true;
            this.showBubble = ChatTheme.getSelectBubble();
            ChatTheme.ThemeStyle theme = ChatTheme.getTheme();
            if (theme != null)
                switch (theme) {
                    case STAR_WARS:
                    case LIGHT:
                    case BACKGROUND_LIGHT:
                    case DARK:
                    case BACKGROUND_DARK:
                    case BACKGROUND_CUSTOM:
                        this.initGradients();
                }

            this.drawSound = false;
            this.basePaint.setAntiAlias(true);
            this.iconPaint.setAntiAlias(true);
            this.iconPaint.setColor(Color.WHITE);
            this.iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setColor(Color.BLACK);
            this.textPaint.setStyle(Paint.Style.FILL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the playback callback in `setPlay`. It only clears the flag; the caller redraws.
     */
    public static final void stopPlaying(ChatView view) {
        view.playing = false;
    }

    /**
     * Converts the corner radius, builds both screen-tall shaders from theme colours, attaches
     * them to the paints and hooks up scroll tracking. Calling it again replaces the shaders and
     * the matrix; the listener finds the new ones through the fields.
     */
    private final void initGradients() {
        Resources resources = this.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.radiusDp, displayMetrics);
        this.gradientMatrix = new Matrix();

        int[] gradientColors = ChatTheme.ThemeHelper.loadGradientColors();
        // Spanning the whole screen plus the navigation bar lets the gradient cover every
        // on-screen y, e.g. 2000 + 100 = 2100 px.
        this.gradientHeight = displayMetrics.heightPixels + StatusBarHelper.getNavigationBarHeight(this.getContext());
        this.sentShader = createGradient((float) this.gradientHeight, gradientColors);

        int[] receivedGradientColors = ChatTheme.ThemeHelper.loadReceivedGradientColors();
        this.receivedShader = createGradient((float) this.gradientHeight, receivedGradientColors);

        this.receivedPaint.setAntiAlias(true);
        this.sentPaint.setAntiAlias(true);

        this.sentPaint.setShader(this.sentShader);
        this.receivedPaint.setShader(this.receivedShader);
        // Each scroll re-reads this view's screen position and shifts both shaders, so the
        // gradient stays in place while bubbles move over it. The listener is added only once,
        // however often the gradients are rebuilt.
        if (this.scrollListener == null) {
            this.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public final void onScrollChanged() {
                    if (ChatView.this.animate) {
                        int[] location = new int[2];
                        ChatView.this.getLocationOnScreen(location);
                        int positionGradientOffset = location[1];
                        ChatView.this.setPositionGradient(positionGradientOffset);
                    }

                }
            };
            this.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        }
        // Scroll callbacks fire only on movement, so one initial offset is posted to the UI thread
        // queue and read there once the view can report its screen position.
        this.post((Runnable) (new Runnable() {
            @Override
            public final void run() {
                if (ChatView.this.animate) {
                    int[] location = new int[2];
                    ChatView.this.getLocationOnScreen(location);
                    int positionGradientOffset = location[1];
                    ChatView.this.setPositionGradient(positionGradientOffset);
                }

            }
        }));
    }

    public static final void refreshBounds(ChatView view) {
        view.updateBounds();
    }

    public static final void rebuildBubble(ChatView view) {
        view.buildBubblePaths();
    }

    /**
     * Turns `bounds`, `style`, `isSend` and `typeMessage` into shapes and padding. Every size is
     * dp times density. Side offsets pull the body away from the tail side so the tail fits inside
     * `bounds`. A style outside 0 to 5 leaves `bubblePaths` empty.
     */
    private final void buildBubblePaths() {
        this.bubblePaths.clear();
        int bubbleStyle = this.style;
        switch (bubbleStyle) {
            case 0:
                // Style 0 replaces `bubblePath` and leaves `bubblePaths` empty; `onDraw` reads
                // `bubblePath` for this style.
                this.bubblePath = createBubblePath();
                break;
            case 1:
                // Style 1: a body with 20 dp corners, 8 dp narrower on the tail side, plus a
                // curved tail. At density 2 a sent body ends 16 px short of the right edge, and
                // `paddingRight` is 16 + 16 = 32.
                float radius1 = 20.0F * this.density;
                // Zero, so the tail adds no height and `paddingBottom` equals `paddingTop`.
                float offsetY = 0.0F * this.density;
                float offsetX = 8.0F * this.density;
                RectF bound = new RectF();
                Path bubble = new Path();

                bound.top = this.bounds.top;
                this.paddingTop = this.paddingBase;
                this.paddingBottom = (int) (this.paddingTop + offsetY);

                if (this.isSend) {
                    bound.left = this.bounds.left;
                    bound.right = this.bounds.right - offsetX;
                    this.paddingLeft = this.paddingBase;
                    this.paddingRight = (int) (this.paddingLeft + offsetX);
                } else {
                    bound.left = this.bounds.left + offsetX;
                    bound.right = this.bounds.right;
                    this.paddingLeft = (int) (this.paddingBase + offsetX);
                    this.paddingRight = this.paddingBase;
                }
                bound.bottom = this.bounds.bottom - offsetY;
                bubble.addRoundRect(bound, radius1, radius1, Path.Direction.CW);

                this.bubblePaths.add(bubble);
                // Only FA and END get a tail; FIRST and MIDDLE keep just the body.
                switch (this.typeMessage) {
                    case FA:
                    case END:
                        Path path5 = new Path();
                        if (this.isSend) {
                            // From one radius above the body's bottom, the tail curves out by
                            // `offsetX` to the view's bottom corner. It then curves back to a
                            // point half a radius in from the body's side and half a radius up
                            // from its bottom.
                            path5.moveTo(bound.right, bound.bottom - radius1);
                            path5.rQuadTo(0.0F, radius1, offsetX, radius1 + offsetY);
                            path5.rQuadTo(-offsetX - (radius1 / 2), 0.0F, -offsetX - (radius1 / 2), -offsetY - (radius1 / 2));
                        } else {
                            path5.moveTo(bound.left, bound.bottom - radius1);
                            path5.rQuadTo(0.0F, radius1, -offsetX, radius1 + offsetY);
                            path5.rQuadTo(offsetX + (radius1 / 2), 0.0F, offsetX + (radius1 / 2), -offsetY - (radius1 / 2));
                        }

                        this.bubblePaths.add(path5);
                }
                break;
            case 2:
                // Style 2: a body with 4 dp corners and a straight-edged triangular stick 12 dp
                // long on the tail side.
                Path path6 = new Path();
                float stickLength = 12.0F * this.density;

                // Half the height of the stick's base: 8 dp for FA and END, which are the only
                // positions that draw a stick.
                float stickY = this.density * ((this.typeMessage == BubblePosition.END) || (this.typeMessage == BubblePosition.FA) ? 8 : 0);
                float radius = 4.0F * this.density;
                RectF bounds = new RectF();
                bounds.top = this.bounds.top;

                this.paddingTop = this.paddingBase;
                this.paddingBottom = this.paddingBase;

                if (this.isSend) {
                    bounds.left = this.bounds.left;
                    bounds.right = this.bounds.right - stickLength;
                    this.paddingLeft = this.paddingBase;
                    this.paddingRight = (int) (this.paddingBase + stickLength);
                } else {
                    bounds.left = this.bounds.left + stickLength;
                    bounds.right = this.bounds.right;
                    this.paddingLeft = (int) (this.paddingBase + stickLength);
                    this.paddingRight = this.paddingBase;
                }
                bounds.bottom = this.bounds.bottom;

                path6.addRoundRect(bounds, radius, radius, Path.Direction.CW);
                this.bubblePaths.add(path6);

                switch (this.typeMessage) {
                    case FA:
                    case END:
                        Path path = new Path();
                        if (this.isSend) {
                            // The triangle's base stands `radius` in from the body edge and spans
                            // `stickY` above and below the body's bottom. Its point lies
                            // `stickLength` out, on the bottom line.
                            path.moveTo(bounds.right - radius, bounds.bottom - stickY);
                            path.lineTo(bounds.right - radius, bounds.bottom + stickY);
                            path.lineTo(bounds.right + stickLength, bounds.bottom);
                        } else {
                            path.moveTo(bounds.left + radius, bounds.bottom - stickY);
                            path.lineTo(bounds.left + radius, bounds.bottom + stickY);
                            path.lineTo(bounds.left - stickLength, bounds.bottom);
                        }
                        path.close();
                        this.bubblePaths.add(path);
                }

                break;
            case 3:
                // Style 3: a body with 20 dp corners, raised by `circleOffset` (6 dp for FA and
                // END), with two circles trailing it. At density 2 the offset is 12: a radius-8
                // circle is centred on the body corner 4 px up, and a radius-4 circle sits 16 px
                // further out and 4 px below the body.
                Path bubblePath2 = new Path();
                float cornerRadius = 20.0F * this.density;
                float arrowSize = 12.0F * this.density;
                float circleOffset = this.density * ((this.typeMessage == BubblePosition.END) || (this.typeMessage == BubblePosition.FA) ? 6 : 0);
                RectF bound2 = new RectF();
                bound2.top = this.bounds.top;

                this.paddingTop = this.paddingBase;
                if (this.isSend) {
                    bound2.left = this.bounds.left;
                    bound2.right = this.bounds.right - arrowSize;
                    this.paddingLeft = this.paddingBase;
                    this.paddingRight = (int) (this.paddingBase + arrowSize);
                } else {
                    bound2.left = this.bounds.left + arrowSize;
                    bound2.right = this.bounds.right;
                    this.paddingLeft = (int) (this.paddingBase + arrowSize);
                    this.paddingRight = this.paddingBase;
                }
                bound2.bottom = this.bounds.bottom - circleOffset;

                // Bottom padding grows by the same lift, so the text stays inside the raised body.
                this.paddingBottom = (int) (this.paddingBase + circleOffset);
                bubblePath2.addRoundRect(bound2, cornerRadius, cornerRadius, Path.Direction.CW);
                this.bubblePaths.add(bubblePath2);

                switch (this.typeMessage) {
                    case FA:
                    case END:
                        Path secondPath = new Path();
                        if (this.isSend) {
                            secondPath.addCircle(bound2.right, bound2.bottom - (1 * circleOffset / 3), circleOffset * 2 / 3, Path.Direction.CW);
                            secondPath.addCircle(bound2.right + arrowSize * 2 / 3, bound2.bottom + (1 * circleOffset / 3), circleOffset / 3, Path.Direction.CW);
                        } else {
                            secondPath.addCircle(bound2.left, bound2.bottom - (1 * circleOffset / 3), circleOffset * 2 / 3, Path.Direction.CW);
                            secondPath.addCircle(bound2.left - arrowSize * 2 / 3, bound2.bottom + (1 * circleOffset / 3), circleOffset / 3, Path.Direction.CW);
                        }
                        this.bubblePaths.add(secondPath);
                }
                break;
            case 4:
                // Style 4: `radius3` is zero, so the body uses the full width and the padding gets
                // no side offset. For FA and END the tail hangs 12 dp below a body with 20 dp
                // corners.
                Path path32 = new Path();
                float radius3 = 0.0F * this.density;
                float stickY2 = this.density * ((this.typeMessage == BubblePosition.END) || (this.typeMessage == BubblePosition.FA) ? 12 : 0);
                float radius2 = this.density * 20.0F;

                RectF bounds2 = new RectF();
                bounds2.top = this.bounds.top;

                this.paddingTop = this.paddingBase;
                this.paddingBottom = (int) (this.paddingTop + stickY2);
                if (this.isSend) {
                    bounds2.left = this.bounds.left;
                    bounds2.right = this.bounds.right - radius3;
                    this.paddingLeft = this.paddingBase;
                    this.paddingRight = (int) (this.paddingLeft + radius3);
                } else {
                    bounds2.left = this.bounds.left + radius3;
                    bounds2.right = this.bounds.right;
                    this.paddingLeft = (int) (this.paddingBase + radius3);
                    this.paddingRight = this.paddingBase;
                }
                bounds2.bottom = this.bounds.bottom - stickY2;

                path32.addRoundRect(bounds2, radius2, radius2, Path.Direction.CW);
                this.bubblePaths.add(path32);
                switch (this.typeMessage) {
                    case FA:
                    case END:
                        Path stickPath = new Path();
                        if (this.isSend) {
                            // From one radius above the body's bottom, the curve drops to the
                            // view's bottom edge, then rises back to the body's bottom one radius
                            // inward.
                            stickPath.moveTo(bounds2.right, bounds2.bottom - radius2);
                            stickPath.rQuadTo(0.0F, radius2, radius3, radius2 + stickY2);
                            stickPath.rQuadTo(-radius3, -stickY2, -radius3 - radius2, -stickY2);
                        } else {
                            stickPath.moveTo(bounds2.left, bounds2.bottom - radius2);
                            stickPath.rQuadTo(0.0F, radius2, -radius3, radius2 + stickY2);
                            stickPath.rQuadTo(radius3, -stickY2, radius3 + radius2, -stickY2);
                        }
                        this.bubblePaths.add(stickPath);
                }
                break;
            case 5:

                // Style 5: a body with 8 dp corners and a tail made of two arcs. For FA and END
                // the body's bottom rises by `stickY` − `stick2Y` (7 dp) and the bottom padding
                // adds `stickY` + `stick2Y` (9 dp); for other positions all three values are zero.
                Path path7 = new Path();
                float radius4;
                float stick2Y;
                float inset;
                if ((this.typeMessage == BubblePosition.END) || ((this.typeMessage == BubblePosition.FA))) {
                    // Assigns the `stickY` declared in style 2's branch. A local declared in one
                    // case is in scope for the whole switch, and both branches here assign it
                    // before it is read.
                    stickY = this.density * 8.0F;
                    stick2Y = this.density * 1.0F;
                    radius4 = this.density * 15.0F;
                } else {
                    stickY = this.density * 0.0F;
                    stick2Y = this.density * 0.0F;
                    radius4 = this.density * 0.0F;
                }
                // This local `inset` hides the field; here it is the body's corner radius.
                inset = this.density * 8.0F;

                RectF bounds3 = new RectF();
                bounds3.left = this.bounds.left;
                bounds3.top = this.bounds.top;
                bounds3.right = this.bounds.right;
                bounds3.bottom = (this.bounds.bottom - stickY + stick2Y);

                this.paddingLeft = this.paddingBase;
                this.paddingTop = this.paddingBase;
                this.paddingRight = this.paddingLeft;
                this.paddingBottom = (int) (this.paddingTop + stick2Y + stickY);
                path7.addRoundRect(bounds3, inset, inset, Path.Direction.CW);
                this.bubblePaths.add(path7);
                switch (this.typeMessage) {
                    case FA:
                    case END:
                        Path drawPath = new Path();
                        if (this.isSend) {
                            // Two quarter-arcs of ovals centred on the view's right edge. The
                            // first (`radius4` wide, `stickY` tall) runs from the bottom-right
                            // corner up and inward; a line joins it to the second (`stickY` wide,
                            // `radius4` tall), which runs back to the corner, and `close` seals
                            // the shape.
                            RectF innerBound1 = new RectF();
                            innerBound1.top = this.bounds.bottom - stickY - stickY;
                            innerBound1.left = this.bounds.right - radius4;
                            innerBound1.right = this.bounds.right + radius4;
                            innerBound1.bottom = (this.bounds.bottom - stickY + stickY);
                            drawPath.arcTo(innerBound1, 90.0F, 90.0F);
                            innerBound1.top = this.bounds.bottom - radius4 - radius4;
                            innerBound1.left = this.bounds.right - stickY;
                            innerBound1.right = this.bounds.right + stickY;
                            innerBound1.bottom = this.bounds.bottom - radius4 + radius4;
                            drawPath.arcTo(innerBound1, 180.0F, -90.0F);
                        } else {
                            // Mirror of the sent tail on the left edge, using the 0° to 90°
                            // quadrant and then the 90° to 0° quadrant.
                            RectF innerBound = new RectF();
                            innerBound.top = this.bounds.bottom - stickY - stickY;
                            innerBound.left = this.bounds.left - radius4;
                            innerBound.right = this.bounds.left + radius4;
                            innerBound.bottom = this.bounds.bottom - stickY + stickY;
                            drawPath.arcTo(innerBound, 0.0F, 90.0F);
                            innerBound.top = this.bounds.bottom - radius4 - radius4;
                            innerBound.left = this.bounds.left - stickY;
                            innerBound.right = this.bounds.left + stickY;
                            innerBound.bottom = this.bounds.bottom - radius4 + radius4;
                            drawPath.arcTo(innerBound, 90.0F, -90.0F);
                        }
                        drawPath.close();
                        this.bubblePaths.add(drawPath);
                }
        }


    }

    /**
     * Builds the style 0 shape. FA on one line is a full pill whose corner radius is half the
     * height, and it returns before the padding reset. Otherwise the corners get large or small
     * radii by position, the outline is traced with quadratic corners, and the padding is set to
     * the base value on every side.
     */
    private final Path createBubblePath() {
        Path bubblePath;
        if ((this.typeMessage == BubblePosition.FA) && (this.getLineCount() == 1)) {
            bubblePath = new Path();
            bubblePath.addRoundRect(this.bounds, this.bounds.height() / 2, this.bounds.height() / 2, Path.Direction.CCW);
            return bubblePath;
        } else {
            // topLeftCorner starts as the small radius, the other corners as the large one
            float topLeftCorner = this.bounds.height() / 7;
            float topRightCorner = this.bounds.height() / 2;
            float bottomRightCorner = this.bounds.height() / 2;
            float bottomLeftCorner = this.bounds.height() / 2;

            // Multi-line bubbles size their corners from one line's height plus the vertical
            // padding, so the corners do not grow with the text. E.g. 40 + 16 + 16 = 72 gives
            // large corners of 36 and a small one of about 10.3.
            if (getLineCount() > 1) {
                topLeftCorner = this.getLineHeight() + this.getPaddingTop() + this.getPaddingBottom();
                topRightCorner = topLeftCorner / 2;
                bottomRightCorner = topLeftCorner / 2;
                bottomLeftCorner = topLeftCorner / 2;
                topLeftCorner /= 7;
            }

            // Without mirroring: FIRST has a small bottom-left corner, MIDDLE has small top-left
            // and bottom-left corners, END has a small top-left corner, and anything else has all
            // corners large. Mirroring moves the small corners to the matching spots on the right
            // side.
            switch (this.typeMessage) {
                case FIRST:
                    if (mirrored) {
                        bottomRightCorner = topLeftCorner;
                        topLeftCorner = topRightCorner;
                    } else {
                        bottomLeftCorner = topLeftCorner;
                        topLeftCorner = topRightCorner;
                    }
                    break;

                case END:
                    if (mirrored) {
                        topRightCorner = topLeftCorner;
                        topLeftCorner = bottomRightCorner;
                    }
                    break;

                case MIDDLE:
                    if (mirrored) {
                        bottomRightCorner = topLeftCorner;
                        topLeftCorner = topRightCorner;
                        topRightCorner = bottomRightCorner;
                        break;
                    } else {
                        bottomLeftCorner = topLeftCorner;
                        break;
                    }

                default:
                    topLeftCorner = topRightCorner;
                    break;
            }
            float left = this.bounds.left;
            float top = this.bounds.top;
            float right = this.bounds.right;
            float bottom = this.bounds.bottom;
            bubblePath = new Path();
            // The labelled block lets the mirrored single-line case skip the shared left-side
            // corners, because that case draws its left end as an arc.
            outline:
            {
                if (mirrored) {
                    bubblePath.moveTo(right - topRightCorner, top);
                    bubblePath.rQuadTo(topRightCorner, 0.0F, topRightCorner, topRightCorner);
                    bubblePath.lineTo(right, bottom - bottomRightCorner);
                    bubblePath.rQuadTo(0.0F, bottomRightCorner, -bottomRightCorner, bottomRightCorner);
                    if (getLineCount() == 1) {
                        // The bottom edge and a vertical edge at x = height/2 close the right
                        // part. This assumes `bounds.left` is 0.
                        bubblePath.lineTo(this.bounds.height() / 2, bottom);
                        bubblePath.lineTo(this.bounds.height() / 2, top);
                        bubblePath.close();
                        // a single line gets a fully rounded left end instead of the corner curves
                        bubblePath.addArc(new RectF(0.0F, 0.0F, this.bounds.height(), this.bounds.height()), 90.0F, 180.0F);
                        break outline;
                    } else {
                        bubblePath.lineTo(left + bottomLeftCorner, bottom);
                    }
                } else {
                    if (getLineCount() == 1) {
                        // The right end is a half circle from the top (270°) sweeping 180° to the
                        // bottom, closed as its own contour. A vertical line through the arc's
                        // centre then starts the body, which the shared code below finishes with
                        // the left corners.
                        bubblePath.addArc(new RectF(this.bounds.right - this.bounds.height(), top, right, bottom), 270.0F, 180.0F);
                        bubblePath.close();
                        bubblePath.moveTo(right - this.bounds.height() / 2, top);
                        bubblePath.lineTo(right - this.bounds.height() / 2, bottom);
                    } else {
                        bubblePath.moveTo(right - topRightCorner, top);
                        bubblePath.rQuadTo(topRightCorner, 0.0F, topRightCorner, topRightCorner);
                        bubblePath.lineTo(right, bottom - bottomRightCorner);
                        bubblePath.rQuadTo(0.0F, bottomRightCorner, -bottomRightCorner, bottomRightCorner);
                    }
                    bubblePath.lineTo(left + bottomLeftCorner, bottom);
                }
                // Bottom-left and top-left quadratic corners; the `close` below draws the top edge
                // back to the starting point.
                bubblePath.rQuadTo(-bottomLeftCorner, 0.0F, -bottomLeftCorner, -bottomLeftCorner);
                bubblePath.lineTo(left, top + topLeftCorner);
                bubblePath.rQuadTo(0.0F, -topLeftCorner, topLeftCorner, -topLeftCorner);
            }
            bubblePath.close();
            this.paddingLeft = this.paddingBase;
            this.paddingTop = this.paddingBase;
            this.paddingRight = this.paddingBase;
            this.paddingBottom = this.paddingBase;
            return bubblePath;
        }
    }

    /**
     * Builds both glyphs inside `playRect` with a margin of a quarter `iconSize`. With an
     * `iconSize` of 40 the margin is 10 and the gap 10/3, so the bars run from 10 to about 16.7
     * and from about 23.3 to 30 across the button. The triangle runs from the left margin to a
     * point at the right margin, at mid-height.
     */
    private final void buildIconPaths() {
        float paddingIcon1 = (float) this.iconSize / 4.0F;
        float paddingIcon2 = (float) this.iconSize / 4.0F;
        float barGap = paddingIcon1 / (float) 3;

        this.playPath.reset();
        this.pausePath.reset();
        // `height()/2` serves as the horizontal midpoint offset because `playRect` is square.
        RectF iconRect = new RectF(this.playRect.left + paddingIcon1, this.playRect.top + paddingIcon1, this.playRect.left + this.playRect.height() / 2.0F - barGap, this.playRect.bottom - paddingIcon1);
        this.playPath.addRect(iconRect, Path.Direction.CCW);
        iconRect = new RectF(this.playRect.left + this.playRect.height() / 2.0F + barGap, this.playRect.top + paddingIcon1, this.playRect.right - paddingIcon1, this.playRect.bottom - paddingIcon1);
        this.playPath.addRect(iconRect, Path.Direction.CCW);
        this.pausePath.moveTo(this.playRect.left + paddingIcon2, this.playRect.top + paddingIcon2);
        this.pausePath.lineTo(this.playRect.right - paddingIcon2, this.playRect.top + this.playRect.height() / 2.0F);
        this.pausePath.lineTo(this.playRect.left + paddingIcon2, this.playRect.bottom - paddingIcon2);
        this.pausePath.close();
    }

    private final void updateBounds() {
        this.bounds.left = (float) 0;
        this.bounds.right = (float) this.getWidth();
        this.bounds.top = (float) 0;
        this.bounds.bottom = (float) this.getHeight();
    }

    /**
     * Centres `timeText` in `progressRect` using its measured bounds. Adding half the text height
     * to `centerY` gives the baseline, e.g. a centre at y 50 and a text height of 20 give a
     * baseline at 60.
     */
    private final void placeTimeText() {
        Rect textBounds = new Rect();
        this.textPaint.getTextBounds(this.timeText, 0, this.timeText.length(), textBounds);
        this.textX = (int) (this.progressRect.centerX() - (float) textBounds.width() / (float) 2);
        this.textY = (int) (this.progressRect.centerY() + (float) textBounds.height() / (float) 2);
    }

    /**
     * Shifts both shaders up by the view's screen y. A view at y 400 then paints the colours found
     * 400 px down the screen-tall span, which makes neighbouring bubbles look like one gradient.
     * The null checks cover calls made before `initGradients`.
     */
    private final void setPositionGradient(int offsetY) {
        Matrix currentMatrix = this.gradientMatrix;
        if (currentMatrix != null)
            currentMatrix.setTranslate(0.0F, (float) (-offsetY));
        Shader currentShader = this.sentShader;
        if (currentShader != null)
            currentShader.setLocalMatrix(this.gradientMatrix);
        currentShader = this.receivedShader;
        if (currentShader != null)
            currentShader.setLocalMatrix(this.gradientMatrix);
        this.invalidate();
    }


    /**
     * Applies the padding computed by the last bubble build, then posts a rebuild for the current
     * size.
     */
    public final void updateGradient() {
        this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        refreshBubble();
    }

    /**
     * Position and mirroring both change the shape, so a rebuild is posted.
     */
    public final void setMessageType(BubblePosition typeMessage, boolean mirrored) {
        this.typeMessage = typeMessage;
        this.mirrored = mirrored;
        refreshBubble();
    }

    /**
     * The work is posted to the UI thread queue, so `bounds` is re-read from the size at that
     * later time; the paths are then rebuilt and redrawn.
     */
    public final void refreshBubble() {
        post((Runnable) (new Runnable() {
            @Override
            public final void run() {
                refreshBounds(ChatView.this);
                rebuildBubble(ChatView.this);
                ChatView.this.invalidate();
            }
        }));
    }

    public final BubblePosition getTypeMessage() {
        return typeMessage;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Draws the bubble first, then the audio control, then calls `super.onDraw` so the text lands
     * on top. When bubbles are shown, a sent bubble is painted only while `animate` is true and a
     * received one every time. Nothing custom is drawn in edit mode.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        if (!this.isInEditMode()) {
            if (canvas != null) {
                if (showBubble) {
                    if (this.style == 0) {
                        if ((animate) && (isSend))
                            canvas.drawPath(this.bubblePath, sentPaint);
                        else if (!this.isSend)
                            canvas.drawPath(this.bubblePath, receivedPaint);

                    } else {
                        // Styles 1 to 5 draw the body and the tail with the same paint, so the
                        // gradient runs unbroken across both.
                        for (Path bubblePath : bubblePaths) {
                            if ((animate) && (isSend))
                                canvas.drawPath(bubblePath, sentPaint);
                            else if (!isSend)
                                canvas.drawPath(bubblePath, receivedPaint);
                        }
                    }
                }

                if (drawSound) {
                    Paint ovalPaint = this.iconPaint;
                    canvas.drawOval(this.playRect, ovalPaint);
                    int lineStartX = this.inset;
                    float lineStartY = (float) this.getHeight() / 2.0F;
                    float lineEndX = (float) (this.inset + this.trackWidth);
                    float lineEndY = (float) this.getHeight() / 2.0F;
                    Paint linePaint = this.iconPaint;
                    canvas.drawLine((float) lineStartX, lineStartY, lineEndX, lineEndY, linePaint);
                    canvas.drawRoundRect(this.progressRect, (float) this.iconSize / 2.0F, (float) this.iconSize / 2.0F, this.iconPaint);

                    canvas.drawText(timeText, (float) this.textX, (float) this.textY, textPaint);
                    // Shows the two bars while playing and the triangle otherwise, both filled
                    // with the sent-bubble paint.
                    canvas.drawPath((this.playing ? this.playPath : this.pausePath), this.sentPaint);
                }
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Resets `bounds` to the new full size and rebuilds the shapes, because every style uses
     * absolute coordinates taken from `bounds`.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.top = (float) 0;
        this.bounds.left = (float) 0;
        this.bounds.right = (float) this.getWidth();
        this.bounds.bottom = (float) this.getHeight();
        this.buildBubblePaths();
        this.invalidate();
    }

    /**
     * Turns the audio control on or off and formats the media duration (in milliseconds) as the
     * label; with a null uri the label keeps its old value. E.g. 75,000 ms gives 0 h, 1 min and 15
     * s, so "1:15". 3,725,000 ms gives "1:2:05", since only the seconds are padded to two digits.
     */
    public final void setDrawSound(boolean draw, Uri uri) {
        this.drawSound = draw;
        this.soundUri = uri;
        uri = this.soundUri;
        if (uri != null) {
            Context context = this.getContext();
            int duration = ThreadUtils.Helper.getMediaDuration(uri, context);
            int hours = duration / 3600000;
            int minutes = duration % 3600000 / 60000;
            int seconds = duration % 60000 / 1000;
            StringBuilder builder = new StringBuilder();
            String tmpName = "";
            if (hours > 0)
                tmpName = hours + ":";
            tmpName += String.valueOf(minutes);
            tmpName += ':';
            if (seconds < 10)
                tmpName += "0" + seconds;
            else
                tmpName += seconds;
            tmpName = builder.append(tmpName).toString();
            if (tmpName != null)
                this.setTextTime(tmpName);
        }

    }

    /**
     * Sets the text colour for the side. When bubbles are off, it applies a drawable background
     * per theme; RAIN uses one drawable for both sides, while the light, dark, custom and
     * STAR_WARS themes and a null theme only redraw. When bubbles are on, it rebuilds the
     * gradients and shapes for the new side.
     */
    public final void setIsSend(boolean isSend) {
        this.isSend = isSend;
        int textColor;
        if (this.isSend) {
            textColor = ChatTheme.getTextColorSent();
        } else {
            textColor = ChatTheme.getTextColorReceived();
        }

        this.setTextColor(textColor);

        if (!this.showBubble) {
            ChatTheme.ThemeStyle theme = ChatTheme.getTheme();
            if (theme != null)
                switch (theme) {
                    case LIGHT:
                    case BACKGROUND_LIGHT:
                        break;
                    case DARK:
                    case BACKGROUND_DARK:
                    case BACKGROUND_CUSTOM:
                        break;
                    case GOLD:
                        if (this.isSend)
                            this.setBackgroundResource(R.drawable.send_gold);
                        else
                            this.setBackgroundResource(R.drawable.ib_gold);
                        return;
                    case CITY:
                        if (this.isSend)
                            this.setBackgroundResource(R.drawable.send_city);
                        else
                            this.setBackgroundResource(R.drawable.ib_city);
                        return;
                    case PINK:
                        if (this.isSend)
                            this.setBackgroundResource(R.drawable.send_pink);
                        else
                            this.setBackgroundResource(R.drawable.ib_pink);
                        return;
                    case RYAN:
                        if (this.isSend)
                            this.setBackgroundResource(R.drawable.send_ryan);
                        else
                            this.setBackgroundResource(R.drawable.ib_ryan);
                        return;
                    case NOEL:
                        if (this.isSend)
                            this.setBackgroundResource(R.drawable.send_noel);
                        else
                            this.setBackgroundResource(R.drawable.ib_noel);
                        return;
                    case ELECTRONIC:
                        if (this.isSend)
                            this.setBackgroundResource(R.drawable.send_electronic);
                        else
                            this.setBackgroundResource(R.drawable.ib_electronic);
                        return;
                    case RAIN:
                        this.setBackgroundResource(R.drawable.incoming_rain);
                        return;
                    case MESSENGER_OS:
                        if (this.isSend)
                            this.setBackgroundResource(R.drawable.bubble_me);
                        else
                            this.setBackgroundResource(R.drawable.bubble_you);
                        return;
                    case STAR_WARS:
                }
            this.invalidate();
        } else {
            this.initGradients();
            this.buildBubblePaths();
            this.invalidate();
        }

    }

    /**
     * Only switches back to the triangle glyph; it makes no call to `SoundPlayer`.
     */
    public final void setPause() {
        this.playing = false;
        this.invalidate();
    }

    /**
     * Starts playback of `soundUri` and shows the bars. The callback passed to `SoundPlayer.play`
     * clears `playing` and redraws whenever the player calls it. With no uri, this method only
     * redraws.
     */
    public final void setPlay() {
        Uri uri = this.soundUri;
        if (uri != null) {
            SoundPlayer.Holder.init();
            Context context = this.getContext();
            SoundPlayer.play(context, uri, (Function1) (new Function1() {
                @Override
                public Object invoke(Object value) {
                    // Bridges the generic `Function1` signature to the `int` overload below.
                    this.invoke(((Number) value).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(int value) {
                    stopPlaying(ChatView.this);
                    ChatView.this.invalidate();
                }
            }));
            this.playing = true;
        }

        this.invalidate();
    }

    /**
     * Rebuilds the gradients before storing the flag; it neither rebuilds the paths nor redraws.
     */
    public final void setSelectBubble(boolean select) {
        this.initGradients();
        this.showBubble = select;
    }

    /**
     * Rebuilds the shapes at once from the current `bounds`.
     */
    public final void setStyle(int style) {
        this.style = style;
        this.buildBubblePaths();
        this.invalidate();
    }

    /**
     * Re-centres the label, since its width changes with the text.
     */
    public final void setTextTime(String textTime) {
        this.timeText = textTime;
        this.placeTimeText();
        this.invalidate();
    }

    /**
     * Replaces the received gradient using the current `gradientHeight`. The new shader has no
     * local matrix until the next `setPositionGradient` call.
     */
    public final void setUpGradientReceivedBubble(int[] colors) {
        receivedShader = createGradient((float) this.gradientHeight, colors);
        this.receivedPaint.setShader(receivedShader);
        this.invalidate();
    }

    /**
     * Same as the received variant, for the sent paint.
     */
    public final void setUpGradientSentBubble(int[] colors) {
        this.sentShader = createGradient((float) this.gradientHeight, colors);
        this.sentPaint.setShader(sentShader);
        this.invalidate();
    }

    /**
     * FA and END get tails in styles 1 to 5; FA is also the default position and the only one
     * drawn as a pill in style 0.
     */
    public enum BubblePosition {
        FIRST,
        MIDDLE,
        END,
        FA
    }
}
