package unnamed;

/**
 * A lifecycle whose state moves with the events dispatched to it.
 */
public abstract class AppLifecycle {

    public enum State {
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED
    }

    public abstract State getCurrentState();
}
