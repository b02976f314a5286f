/*
 * Draws one expanding, fading circle over a RelativeLayout, driven by a repeating 0-to-1 animator
 * whose updates store the fraction and redraw.
 */
package com.jalrifen.formessenger.messages.views.sound;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that draws a ring growing and fading from its centre while recording runs.
 */
public final class RippleBackground extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default, and without this the ring never appears.
        setWillNotDraw(false);
        paint.setColor(0xFFFF2D54);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void startRippleAnimation() {
        animator.start();
    }

    public void stopRippleAnimation() {
        // cancel makes isRunning false, so the redraw after it erases the ring.
        animator.cancel();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator.isRunning()) {
            // At fraction 0.5 the alpha is 80 of 255 and the radius is a quarter of the shorter
            // side; at 1 the ring spans that side and is fully clear.
            paint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, fraction * Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
