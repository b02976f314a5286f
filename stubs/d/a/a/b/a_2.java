package d.a.a.b;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.b_2;
import d.a.a.c_2;

/**
 * Stand-in for the row-swipe library's view holder base (served under the mangled name d.a.a.b.a_2):
 * a row that a {@link b_2} helper moves between rest ({@link #a()}) and selection ({@link #b()}),
 * through animation frames {@link #a(int, float)}.
 */
public abstract class a_2 extends RecyclerView.ViewHolder {
    public b_2 helper;
    public c_2 listener;
    private View swipeView;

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

    /** The view that moves. */
    public void a(View swipeView) {
        this.swipeView = swipeView;
    }

    /** Puts a (re)bound row in its helper's current state. */
    public void e() {
        if (helper != null && helper.isOpen()) b(); else a();
    }
}
