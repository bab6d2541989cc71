/*
 * Robolectric tests that build several small view, shape, scroll, image-sizing, lifecycle and
 * cache helpers directly and check what each produces, reaching into package-visible fields and
 * callbacks instead of going through whole screens. The only state the tests share is the
 * AppForegroundTracker singleton, so its counters, flags, lifecycle state and handler are reset
 * before every test and no result depends on test order.
 */
package unnamed;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.base.zak;
import com.pb36509.app.R;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnnamedPiecesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton object in every test, which is why resetTracker rewrites all of its
     * fields first.
     */
    private final AppForegroundTracker tracker = AppForegroundTracker.instance;

    @Before
    public void resetTracker() {
        tracker.startedCount = 0;
        tracker.resumedCount = 0;
        tracker.resumePending = true;
        tracker.stopPending = true;
        // Puts the registry back at the bottom state, so the lifecycle asserts in the tracker test
        // start from a known point.
        tracker.lifecycleRegistry.markState(Lifecycle.State.INITIALIZED);
        // A fresh handler, so hasCallbacks in a test sees only the callbacks that test posted on
        // it.
        tracker.handler = new Handler(Looper.getMainLooper());
    }

    @Test
    public void yearAdapterShowsConstrainedYearsInLocaleDigitsAndMarksCurrentYear() {
        // The range starts two years back and holds five years, so position 2 is now - 2 + 2, the
        // current year, and position 0 is now - 2.
        int now = TimeUtils.todayCalendar().get(Calendar.YEAR);
        YearAdapter adapter = new YearAdapter(new CalendarStore(
                new CalendarStore.Constraints(new CalendarStore.Month(now - 2), 5),
                new CalendarStore.YearStyles(new YearStyle(Color.RED, Color.BLUE),
                        new YearStyle(Color.GREEN, Color.YELLOW))));
        assertEquals(5, adapter.getItemCount());
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        ItemHolder holder = adapter.onCreateViewHolder(parent, 0);
        TextView view = ((YearViewHolder) holder).textView;
        // The holder's item view is the TextView itself, with no wrapping layout.
        assertSame(view, holder.itemView);

        Locale saved = Locale.getDefault();
        // Only this bind runs under the Arabic (Egypt) default locale; finally restores the old
        // default so the later binds and other tests are not affected.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            adapter.onBindViewHolder(holder, 2);
        } finally {
            Locale.setDefault(saved);
        }
        StringBuilder arabic = new StringBuilder();
        for (char c : String.valueOf(now).toCharArray()) {
            // Builds the expected text by moving each ASCII digit to the Arabic-Indic digit at the
            // same offset from U+0660, so '2' becomes U+0662.
            arabic.append((char) ('\u0660' + c - '0'));
        }
        assertEquals(arabic.toString(), view.getText().toString());

        // Binding the same position again after the restore gives plain digits, so the text is
        // formatted again on every bind.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(String.valueOf(now), view.getText().toString());
        assertEquals(app.getString(R.string.mtrl_picker_navigate_to_current_year_description, now),
                view.getContentDescription());
        // The current year takes the first YearStyle, red text on a blue background; other years
        // take the second, as checked below.
        assertEquals(Color.RED, view.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());

        adapter.onBindViewHolder(holder, 0);
        assertEquals(String.valueOf(now - 2), view.getText().toString());
        assertEquals(app.getString(R.string.mtrl_picker_navigate_to_year_description, now - 2),
                view.getContentDescription());
        assertEquals(Color.GREEN, view.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void percentCornerSizeUsesShorterSideAndComparesByPercent() {
        PercentCornerSize quarter = new PercentCornerSize(0.25f);
        // The percent applies to the shorter side: min(200, 100) * 0.25 = 25, and below min(40,
        // 300) * 0.25 = 10.
        assertEquals(25f, quarter.getCornerSize(new RectF(0, 0, 200, 100)), 0f);
        assertEquals(10f, quarter.getCornerSize(new RectF(0, 0, 40, 300)), 0f);
        PercentCornerSize same = new PercentCornerSize(0.25f);
        PercentCornerSize half = new PercentCornerSize(0.5f);
        assertEquals(quarter, same);
        assertEquals(quarter.hashCode(), same.hashCode());
        assertNotEquals(quarter, half);
        // The hashes must differ too, so hashCode depends on the percent.
        assertNotEquals(quarter.hashCode(), half.hashCode());
    }

    @Test
    public void scrollIdleListenerCallsBackOnceWhenIdleAfterMovement() {
        int[] calls = {0};
        ScrollIdleListener listener = new ScrollIdleListener(() -> calls[0]++);
        listener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_DRAGGING);
        // A scroll of (0, 0) is not counted as movement, so the idle state that follows gives no
        // callback.
        listener.onScrolled(null, 0, 0);
        listener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, calls[0]);

        listener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_DRAGGING);
        listener.onScrolled(null, 0, 12);
        // SETTLING is not idle, so the movement of 12 is held until the next IDLE.
        listener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_SETTLING);
        assertEquals(0, calls[0]);
        listener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_IDLE);
        // A second IDLE with no new movement adds nothing: the callback runs once per movement.
        listener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, calls[0]);
    }

    @Test
    public void imageViewTargetResolvesParamThenViewSizeThenDisplayForWrapContent() {
        ImageView view = new ImageView(app);
        ImageViewTarget target = new ImageViewTarget(view);
        // A positive layout size wins over the view size, minus padding: 300 - 20 = 280; with
        // WRAP_CONTENT the view size is used instead: 120 - 20 = 100.
        assertEquals(280, target.resolveDimension(50, 300, 20));
        assertEquals(100, target.resolveDimension(120, WRAP_CONTENT, 20));

        // Clears the cached display size so the fallback below is measured from this display.
        ImageViewTarget.maxDisplaySize = null;
        view.requestLayout();
        assertTrue(view.isLayoutRequested());
        // With no size and a layout still pending, wrap-content resolves to 0 rather than the
        // display fallback.
        assertEquals(0, target.resolveDimension(0, WRAP_CONTENT, 0));
        view.layout(0, 0, 10, 10);
        assertFalse(view.isLayoutRequested());
        Point size = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getSize(size);
        // Once laid out, wrap-content with no size falls back to the larger side of the display;
        // MATCH_PARENT below has no such fallback.
        assertEquals(Math.max(size.x, size.y), target.resolveDimension(0, WRAP_CONTENT, 0));
        assertEquals(0, target.resolveDimension(0, MATCH_PARENT, 0));
    }

    @Test
    public void appForegroundTrackerResumesOnceAndDelayedPauseStepsDown() {
        Lifecycle lifecycle = tracker.getLifecycle();
        // Simulates one started activity whose stop is not pending, so the first resume can move
        // straight to RESUMED.
        tracker.startedCount = 1;
        tracker.stopPending = false;
        tracker.activityResumed();
        assertEquals(Lifecycle.State.RESUMED, lifecycle.getCurrentState());
        assertFalse(tracker.resumePending);

        // Zeroing the count makes the next activityResumed a first resume again, which must cancel
        // the pause posted just before it.
        tracker.resumedCount = 0;
        tracker.handler.postDelayed(tracker.delayedPauseRunnable, 700);
        tracker.activityResumed();
        assertFalse(tracker.handler.hasCallbacks(tracker.delayedPauseRunnable));
        assertEquals(Lifecycle.State.RESUMED, lifecycle.getCurrentState());

        // With no resumed activity but one started, the delayed pause only steps down to STARTED
        // and marks a resume as pending.
        tracker.resumedCount = 0;
        tracker.delayedPauseRunnable.run();
        assertEquals(Lifecycle.State.STARTED, lifecycle.getCurrentState());
        assertTrue(tracker.resumePending);
        assertFalse(tracker.stopPending);

        // With nothing started either, the same runnable steps down to CREATED and marks the stop
        // as pending.
        tracker.startedCount = 0;
        tracker.delayedPauseRunnable.run();
        assertEquals(Lifecycle.State.CREATED, lifecycle.getCurrentState());
        assertTrue(tracker.stopPending);
    }

    @Test
    public void zakEvictsLeastRecentlyUsedBeyondTenEntries() {
        zak store = new zak();
        for (int i = 0; i < 10; i++) {
            store.put(i, "v" + i);
        }
        // Reading key 0 makes it the most recently used, so adding the eleventh key evicts key 1
        // instead and the size stays at 10.
        assertEquals("v0", store.get(0));
        store.put(10, "v10");
        assertEquals(10, store.size());
        assertNull(store.get(1));
        assertEquals("v0", store.get(0));
        assertEquals("v10", store.get(10));
    }
}
