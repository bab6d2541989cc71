/*
 * Runnable whose run does work only for id 13, treating the target as an AppForegroundTracker; any
 * other id does nothing.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

/**
 * A Runnable whose id picks the work done on the target.
 */
public final class SwitchRunnable implements Runnable {

    public final int id;
    public final Object target;

    public SwitchRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 13: {
                // Delayed pause: runs once no activity has been resumed for a while.
                AppForegroundTracker tracker = (AppForegroundTracker) target;
                // Checked when the runnable runs, not when it was posted, so a resume in the
                // meantime cancels the pause.
                if (tracker.resumedCount == 0) {
                    tracker.resumePending = true;
                    tracker.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // Stop needs the pause branch to have set resumePending, now or earlier, and no
                // started count left.
                if (tracker.startedCount == 0 && tracker.resumePending) {
                    tracker.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    tracker.stopPending = true;
                }
                break;
            }
        }
    }
}
