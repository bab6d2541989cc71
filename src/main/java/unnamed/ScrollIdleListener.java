package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollIdleListener extends ScrollListener {

    public final IdleCallback callback;
    public boolean scrolled;

    public ScrollIdleListener(IdleCallback callback) {
        this.callback = callback;
        this.scrolled = false;
    }

    // Notifies the callback once scrolling has come to rest after movement
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A drag or fling that never moved leaves scrolled false and produces no callback.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
            this.scrolled = false;
            this.callback.onScrollIdle();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Zero-delta calls, such as those made after layout, do not count as movement.
        if (dx == 0 && dy == 0) {
            return;
        }
        this.scrolled = true;
    }

}
