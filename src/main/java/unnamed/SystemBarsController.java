package unnamed;

/**
 * The look and behaviour of a window's status and navigation bars.
 */
public interface SystemBarsController {

    /**
     * true: the status bar is light, so its icons are drawn dark.
     */
    void setLightStatusBar(boolean light);

    /**
     * Hidden bars come back for a while on a swipe from the edge.
     */
    void configureBehavior();

    /**
     * Hides the status and navigation bars.
     */
    void hideSystemBars();
}
