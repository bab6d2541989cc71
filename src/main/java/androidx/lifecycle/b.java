package androidx.lifecycle;

import unnamed.AppLifecycle;
import unnamed.LifecycleEvent;
import unnamed.LifecycleSource;

/**
 * The lifecycle of one source; each dispatched event moves its current state.
 */
public final class b extends AppLifecycle {

    public final LifecycleSource source;
    public State state = State.INITIALIZED;

    public b(LifecycleSource source) {
        this.source = source;
    }

    /**
     * Dispatches the event: resume leads to RESUMED, pause back to STARTED, stop to CREATED.
     */
    public final void e(LifecycleEvent event) {
        switch (event) {
            case ON_RESUME:
                state = State.RESUMED;
                break;
            case ON_PAUSE:
                state = State.STARTED;
                break;
            case ON_STOP:
                state = State.CREATED;
                break;
        }
    }

    @Override
    public final State getCurrentState() {
        return state;
    }
}
