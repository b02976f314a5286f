/*
 * Stand-in for the row-swipe library's view holder base (served under the mangled name d.a.a.b.a_2):
 * a row that a {@link b_2} helper moves between rest ({@link #a()}) and selection ({@link #b()}),
 * through animation frames {@link #a(int, float)}; its swipe view ({@link #a(View)}) follows a
 * horizontal drag to uncover the views beneath it.
 */
package d.a.a.b;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.b_2;
import d.a.a.c_2;

public abstract class a_2 extends RecyclerView.ViewHolder {
    public b_2 helper;
    public c_2 listener;
    private View swipeView;
    private float downX, startX;
    private boolean dragging;

    public a_2(View itemView) {
        super(itemView);
    }

    /** The row at rest. */
    public abstract void a();

    /** One animation frame: the row moved by actionSize, the selection mark at ratio (0..1). */
    public abstract void a(int actionSize, float ratio);

    /** The row in selection. */
    public abstract void b();

    /** The size of the selection action: the swiped view's height. */
    public int f() {
        View view = swipeView != null ? swipeView : itemView;
        return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    /** Listener of this row's animations. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /**
     * The view that moves, closed at each bind: a drag towards the start uncovers the views beneath
     * it (it rests open past half their width, else closes); a drag back or a tap closes it; on a
     * closed view the other touches go to the row (tap, long press).
     */
    public void a(View swipeView) {
        this.swipeView = swipeView;
        swipeView.animate().cancel();
        swipeView.setTranslationX(0);
        swipeView.setOnTouchListener((v, e) -> {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = e.getRawX();
                startX = v.getTranslationX();
                dragging = false;
            }
            float dx = e.getRawX() - downX;
            if (!dragging && Math.abs(dx) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                dragging = true;
                v.getParent().requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                itemView.onTouchEvent(cancel);
                cancel.recycle();
            }
            boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            if (dragging) {
                v.setTranslationX(Math.max(-openWidth(), Math.min(0, startX + dx)));
                if (end) settle(-v.getTranslationX() > openWidth() / 2f);
            } else if (startX == 0) {
                itemView.onTouchEvent(e);
            } else if (end) {
                settle(false);
            }
            return true;
        });
    }

    private void settle(boolean open) {
        swipeView.animate().translationX(open ? -openWidth() : 0);
    }

    /** From the start of the leftmost view beneath the swipe view to the row's end. */
    private int openWidth() {
        ViewGroup row = (ViewGroup) swipeView.getParent();
        int left = row.getWidth();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) != swipeView) left = Math.min(left, row.getChildAt(i).getLeft());
        }
        return row.getWidth() - left;
    }

    /** Puts a (re)bound row in its helper's current state. */
    public void e() {
        if (helper != null && helper.isOpen()) b(); else a();
    }
}
