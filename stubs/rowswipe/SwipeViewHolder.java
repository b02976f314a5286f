/*
 * Stand-in for the row-swipe library's view holder base: a row that a {@link SwipeHelper} moves
 * between rest ({@link #showRest()}) and selection ({@link #showSelection()}), through animation
 * frames {@link #showFrame(int, float)}; its swipe view ({@link #setSwipeView(View)}) follows a
 * horizontal drag to uncover the views beneath it.
 */
package rowswipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeViewHolder extends RecyclerView.ViewHolder {
    public SwipeHelper helper;
    public SwipeListener listener;
    private View swipeView;
    private float downX, startX;
    private boolean dragging;

    public SwipeViewHolder(View itemView) {
        super(itemView);
    }

    /** The row at rest. */
    public abstract void showRest();

    /** One animation frame: the row moved by actionSize, the selection mark at ratio (0..1). */
    public abstract void showFrame(int actionSize, float ratio);

    /** The row in selection. */
    public abstract void showSelection();

    /** The size of the selection action: the swiped view's height. */
    public int getActionSize() {
        View view = swipeView != null ? swipeView : itemView;
        return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    /** Listener of this row's animations. */
    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * The view that moves, closed at each bind: a drag towards the start uncovers the views beneath
     * it (it rests open past half their width, else closes); a drag back or a tap closes it; on a
     * closed view the other touches go to the row (tap, long press).
     */
    public void setSwipeView(View swipeView) {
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
    public void showCurrentState() {
        if (helper != null && helper.isOpen()) showSelection(); else showRest();
    }
}
