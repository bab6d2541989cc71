/*
 * One object serving two callbacks: a swipe-to-refresh gesture goes to
 * MainActivity.onSwipeRefresh, and a completed Play services task goes to onTopicSubscribeComplete
 * with the task, whether it succeeded or not.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pb36509.app.MainActivity;

/**
 * The swipe-to-refresh listener and the topic subscription's completion listener.
 */
public final class MainCallbackListener implements SwipeRefreshLayout.OnRefreshListener, OnCompleteListener<Void> {

    public final MainActivity activity;

    public MainCallbackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        MainActivity.onSwipeRefresh(activity);
    }

    @Override
    public final void onComplete(Task<Void> task) {
        MainActivity.onTopicSubscribeComplete(activity, task);
    }
}
