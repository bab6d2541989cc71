/*
 * Implements SystemBarsController with WindowInsetsController calls on the given window; each
 * method acts immediately on the window's current insets controller.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * System bars through WindowInsetsController, API 30 and up.
 */
public final class ApiRWindowInsets implements SystemBarsController {

    public final Window window;

    public ApiRWindowInsets(Window window) {
        this.window = window;
    }

    @Override
    public final void setLightStatusBar(boolean light) {
        // The second argument is the mask, so only the light-status-bar bit changes: true sets it,
        // and false passes 0 and clears it.
        window.getInsetsController().setSystemBarsAppearance(
                light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public final void configureBehavior() {
        window.getInsetsController().setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    public final void hideSystemBars() {
        window.getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
    }
}
