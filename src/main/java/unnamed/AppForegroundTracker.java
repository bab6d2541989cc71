package unnamed;

import android.os.Handler;

/**
 * Process-wide singleton that counts started and resumed activities to drive one app-level
 * lifecycle.
 */
public final class AppForegroundTracker implements LifecycleSource {

    public static final AppForegroundTracker instance = new AppForegroundTracker();
    public Handler handler;

    public int startedCount = 0;
    public int resumedCount = 0;
    public boolean resumePending = true;
    public boolean stopPending = true;

    public final androidx.lifecycle.b lifecycleRegistry = new androidx.lifecycle.b(this);

    public final SwitchRunnable delayedPauseRunnable = new SwitchRunnable(13, this);

    public final SwitchCallback delayedStopRunnable = new SwitchCallback(5, this);

    /**
     * Only the first resumed activity matters: it either dispatches ON_RESUME once, or cancels the
     * queued delayed pause.
     */
    public final void activityResumed() {
        resumedCount++;
        if (resumedCount == 1) {
            if (resumePending) {
                this.lifecycleRegistry.e(LifecycleEvent.ON_RESUME);
                resumePending = false;
            } else {
                handler.removeCallbacks(delayedPauseRunnable);
            }
        }

    }

    @Override
    public final AppLifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }
}
