package unnamed;

public enum LifecycleEvent {
    ON_RESUME,
    ON_PAUSE,
    ON_STOP
}
