package unnamed;

public interface LifecycleSource {
    AppLifecycle getLifecycle();
}
