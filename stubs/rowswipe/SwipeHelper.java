/*
 * Stand-in for the row-swipe library's helper: animates its rows from rest to selection
 * ({@link #crossFadeViews()}) and back ({@link #crossFadeViewsBack()}), then tells each row's
 * listener with code {@link SwipeListener#CODE_REBIND}.
 */
package rowswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class SwipeHelper {
    private final List<SwipeViewHolder> holders = new ArrayList<>();
    private boolean open;

    /** Takes a row into this helper. */
    public void attach(SwipeViewHolder holder) {
        holder.helper = this;
        holders.add(holder);
    }

    public boolean isOpen() {
        return open;
    }

    /** Rest to selection. */
    public void crossFadeViews() {
        animate(true);
    }

    /** Selection to rest. */
    public void crossFadeViewsBack() {
        animate(false);
    }

    private void animate(boolean toOpen) {
        if (open == toOpen) return;
        open = toOpen;
        for (final SwipeViewHolder holder : holders) {
            final int size = holder.getActionSize();
            ValueAnimator animator = ValueAnimator.ofFloat(toOpen ? 0f : 1f, toOpen ? 1f : 0f);
            animator.addUpdateListener(a -> {
                float ratio = (float) a.getAnimatedValue();
                holder.showFrame((int) (-size * ratio), ratio);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator a) {
                    if (holder.listener != null) holder.listener.onAnimationStart(a);
                }

                @Override
                public void onAnimationEnd(Animator a) {
                    holder.showCurrentState();
                    if (holder.listener != null) holder.listener.onAnimationEnd(a, SwipeListener.CODE_REBIND);
                }
            });
            animator.start();
        }
    }
}
