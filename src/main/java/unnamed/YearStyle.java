/*
 * Immutable colour pair for a year item; apply sets both colours on a TextView, replacing the ones
 * it had.
 */
package unnamed;

import android.widget.TextView;

/**
 * Text and background colour of one kind of year item.
 */
public final class YearStyle {

    public final int textColor;
    public final int backgroundColor;

    public YearStyle(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public final void apply(TextView textView) {
        textView.setTextColor(this.textColor);
        textView.setBackgroundColor(this.backgroundColor);
    }
}
