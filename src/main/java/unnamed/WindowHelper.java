/*
 * Switches edge-to-edge layout on any API level: from API 30 it uses the window call, and below
 * that it toggles three layout flags on the decor view.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowHelper {

    /**
     * Whether the window's decor fits the system windows: true keeps the content below the bars,
     * false lets it reach behind them.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
        } else {
            View decorView = window.getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            int visibility = decorView.getSystemUiVisibility();
            // Inverted against the argument: false sets the flags so content reaches behind the
            // bars, and true clears them; other flags are kept.
            decorView.setSystemUiVisibility(decorFitsSystemWindows ? visibility & ~flags : visibility | flags);
        }
    }
}
