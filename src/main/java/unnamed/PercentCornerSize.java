/*
 * Corner size as a fraction of a rectangle's shorter side; equality and hash depend only on that
 * fraction.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class PercentCornerSize implements CornerSizeProvider {

    public final float percent;

    public PercentCornerSize(float percent) {
        this.percent = percent;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        // E.g. percent 0.5 on a 100 by 40 rectangle gives 20.
        return Math.min(rectF.width(), rectF.height()) * this.percent;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PercentCornerSize)) {
            return false;
        }
        return this.percent == ((PercentCornerSize) o).percent;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.percent});
    }
}
