/*
 * Stand-in for the row-swipe library's helper (served under the mangled name d.a.a.b_2): animates
 * its rows from rest to selection ({@link #crossFadeViews()}) and back ({@link #crossFadeViewsBack()}),
 * then tells each row's listener with code 20000.
 */
package d.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import d.a.a.b.a_2;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final List<a_2> holders = new ArrayList<>();
    private boolean open;

    /** Takes a row into this helper. */
    public void a(a_2 holder) {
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
        for (final a_2 holder : holders) {
            final int size = holder.f();
            ValueAnimator animator = ValueAnimator.ofFloat(toOpen ? 0f : 1f, toOpen ? 1f : 0f);
            animator.addUpdateListener(a -> {
                float ratio = (float) a.getAnimatedValue();
                holder.a((int) (-size * ratio), ratio);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator a) {
                    if (holder.listener != null) holder.listener.a(a);
                }

                @Override
                public void onAnimationEnd(Animator a) {
                    holder.e();
                    if (holder.listener != null) holder.listener.a(a, 20000);
                }
            });
            animator.start();
        }
    }
}
