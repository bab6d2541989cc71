/*
 * Single-method callback that maps a bounds rectangle to a corner size.
 */
package unnamed;

import android.graphics.RectF;

public interface CornerSizeProvider {

    /**
     * Corner size for the given bounds.
     */
    float getCornerSize(RectF rectF);
}
