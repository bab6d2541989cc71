/*
 * Holder whose whole item view is one TextView, kept as a typed field.
 */
package unnamed;

import android.widget.TextView;

public final class YearViewHolder extends ItemHolder {

    public final TextView textView;

    public YearViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
