/*
 * Forwards every touch to MainActivity.onPressScaleTouch; its return value decides whether the
 * event is consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.pb36509.app.MainActivity;

public final class ScaleTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return MainActivity.onPressScaleTouch(v, event);
    }
}
