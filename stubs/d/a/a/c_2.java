/*
 * Stand-in for the row-swipe library's animation listener (served under the mangled name d.a.a.c_2).
 */
package d.a.a;

import android.animation.Animator;

public abstract class c_2 {
    /** An animation started. */
    public abstract void a(Animator animator);

    /** An animation ended with a code; 20000: the rows changed state and need rebinding. */
    public abstract void a(Animator animator, int code);
}
