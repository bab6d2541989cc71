/*
 * A single static precondition helper; a non-null value returns without effect.
 */
package unnamed;

public final class ArgChecks {

    /**
     * Throws a NullPointerException with the given message when the value is null.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
