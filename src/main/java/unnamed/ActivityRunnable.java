/*
 * Runnable that forwards to one of eight static MainActivity handlers, picked by the id fixed at
 * construction, so several delayed actions can share one class.
 */
package unnamed;

import com.pb36509.app.MainActivity;

public final class ActivityRunnable implements Runnable {

    public final MainActivity activity;
    public final int id;

    public ActivityRunnable(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void run() {
        // Ids 0 to 7 each map to one handler; any other id makes run do nothing, so a mistyped id
        // fails silently.
        switch (id) {
            case 0:
                MainActivity.showConnectingDialog(activity);
                break;
            case 1:
                MainActivity.onUrlNotConfigured(activity);
                break;
            case 2:
                MainActivity.onAppReopenFailed(activity);
                break;
            case 3:
                MainActivity.onReopenLoadTimeout(activity);
                break;
            case 4:
                MainActivity.onLoadTimeout(activity);
                break;
            case 5:
                MainActivity.onInitialLoadCheck(activity);
                break;
            case 6:
                MainActivity.retrySubscribeToTopic(activity);
                break;
            case 7:
                MainActivity.onNoInternetLoadFailed(activity);
                break;
        }
    }
}
