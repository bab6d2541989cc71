/*
 * Wraps an ImageView and works out the pixel size to request for it from its layout params,
 * measured size and padding. The display-size fallback is cached in a static field shared by every
 * instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

public final class ImageViewTarget {

    public final ArrayList waiters = new ArrayList();
    public static Integer maxDisplaySize;
    public LoadRequest request;
    public final ImageView view;

    public ImageViewTarget(ImageView imageView) {
        this.view = imageView;
    }

    /**
     * Prefers the layout param, then the measured size, each minus padding; e.g. param 300 with
     * padding 20 gives 280, while WRAP_CONTENT with a zero view size falls through. Returns 0 when
     * no size is known yet.
     */
    public final int resolveDimension(int viewSize, int paramSize, int paddingSize) {
        int adjustedParamSize = paramSize - paddingSize;
        if (adjustedParamSize > 0) {
            return adjustedParamSize;
        }
        int adjustedViewSize = viewSize - paddingSize;
        if (adjustedViewSize > 0) {
            return adjustedViewSize;
        }
        // Wrap-content with a settled layout: fall back to the largest display dimension
        if (!this.view.isLayoutRequested() && paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            Log.isLoggable("ViewTarget", Log.INFO);
            Context context = this.view.getContext();
            if (maxDisplaySize == null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                ArgChecks.checkNotNull(windowManager, "Argument must not be null");
                Display defaultDisplay = windowManager.getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                // The longer side is kept so the value holds in either orientation.
                maxDisplaySize = Math.max(point.x, point.y);
            }
            return maxDisplaySize;
        }
        return 0;
    }

}
