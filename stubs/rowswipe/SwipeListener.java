/*
 * Stand-in for the row-swipe library's animation listener.
 */
package rowswipe;

import android.animation.Animator;

public abstract class SwipeListener {
    /** The code of an ended animation after which the rows changed state and need rebinding. */
    public static final int CODE_REBIND = 20000;

    /** An animation started. */
    public abstract void onAnimationStart(Animator animator);

    /** An animation ended with a code; {@link #CODE_REBIND}: the rows changed state and need rebinding. */
    public abstract void onAnimationEnd(Animator animator, int code);
}
