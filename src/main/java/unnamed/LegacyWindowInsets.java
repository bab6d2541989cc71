/*
 * Implements SystemBarsController before API 30 by toggling the decor view's system UI visibility
 * flags.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/**
 * System bars through the decor view's system UI visibility flags, before API 30.
 */
public final class LegacyWindowInsets implements SystemBarsController {

    public final Window window;

    public LegacyWindowInsets(Window window) {
        this.window = window;
    }

    /**
     * Read-modify-write keeps the other bits: on ORs the flags in, and off masks them out. For
     * example, with LIGHT_STATUS_BAR and FULLSCREEN both set, clearing LIGHT_STATUS_BAR leaves
     * FULLSCREEN set.
     */
    private void setFlags(int flags, boolean on) {
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? visibility | flags : visibility & ~flags);
    }

    @Override
    public final void setLightStatusBar(boolean light) {
        setFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public final void configureBehavior() {
        setFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
    }

    /**
     * Adds to the current flags; nothing in this class ever clears the hide flags again.
     */
    @Override
    public final void hideSystemBars() {
        setFlags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
    }
}
