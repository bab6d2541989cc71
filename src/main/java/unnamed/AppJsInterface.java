/*
 * Only methods annotated with JavascriptInterface are reachable from page script, so closeApp is
 * the single entry point, and it posts finish to the UI thread.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.pb36509.app.MainActivity;

/**
 * Added to the WebView as AndroidInterface: the error pages' Close App button calls closeApp.
 */
public final class AppJsInterface {

    public final MainActivity activity;

    public AppJsInterface(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void closeApp() {
        // Called on the WebView's JavaScript thread.
        activity.runOnUiThread(activity::finish);
    }
}
