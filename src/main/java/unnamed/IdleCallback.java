/*
 * Single-method callback interface; its one method takes no arguments and returns nothing.
 */
package unnamed;

public interface IdleCallback {
    void onScrollIdle();
}
