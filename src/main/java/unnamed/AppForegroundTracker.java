/*
 * Counts resumed activities and drives the LifecycleRegistry returned by getLifecycle, so
 * observers get ON_RESUME when the first activity resumes. The handler field must be set before a
 * first resume that finds resumePending false, because that path removes delayedPauseRunnable from
 * it instead of dispatching ON_RESUME.
 */
package unnamed;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class AppForegroundTracker implements LifecycleOwner {

    public static final AppForegroundTracker instance = new AppForegroundTracker();
    public Handler handler;

    public int startedCount = 0;
    public int resumedCount = 0;
    public boolean resumePending = true;
    public boolean stopPending = true;

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public final SwitchRunnable delayedPauseRunnable = new SwitchRunnable(13, this);

    public final SwitchCallback delayedStopRunnable = new SwitchCallback(5, this);

    public final void activityResumed() {
        resumedCount++;
        // Only the move from zero to one resumed activity acts; later resumes just raise the
        // count.
        if (resumedCount == 1) {
            if (resumePending) {
                this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                resumePending = false;
            } else {
                handler.removeCallbacks(delayedPauseRunnable);
            }
        }

    }

    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }
}
