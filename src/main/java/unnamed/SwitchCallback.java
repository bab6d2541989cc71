/*
 * Immutable id and target pair with no behaviour of its own.
 */
package unnamed;

/**
 * Holds an id and the target that it acts on.
 */
public final class SwitchCallback {

    public final int id;
    public final Object target;

    public SwitchCallback(int id, Object target) {
        this.id = id;
        this.target = target;
    }
}
