/*
 * Feeds a year-picker list with one item per year in the calendar store's constraints, mapping
 * each position to the start year plus its offset. onCreateViewHolder inflates a TextView row and
 * onBindViewHolder fills it with the year, an accessibility description and a style, picking the
 * current-year variants when the year matches today's.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pb36509.app.R;

import java.util.Calendar;
import java.util.Locale;

public final class YearAdapter extends ItemAdapter {

    public final CalendarStore calendarStore;

    public YearAdapter(CalendarStore calendarStore) {
        this.calendarStore = calendarStore;
    }

    @Override
    public final int getItemCount() {
        return this.calendarStore.constraints.yearCount;
    }

    @Override
    public final void onBindViewHolder(ItemHolder holder, int position) {
        // Position 0 is the constraint's start year; e.g. start 2020 and position 3 bind 2023.
        int year = position + this.calendarStore.constraints.start.year;
        TextView textView = ((YearViewHolder) holder).textView;
        // Formatted with the default locale so the digits follow the device's number format.
        textView.setText(String.format(Locale.getDefault(), "%d", year));
        Context context = textView.getContext();
        // The current year gets its own accessibility description string.
        textView.setContentDescription(TimeUtils.todayCalendar().get(Calendar.YEAR) == year
                ? String.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description),
                year)
                : String.format(context.getString(R.string.mtrl_picker_navigate_to_year_description),
                year));
        // Uses the same today check as the description above, so the style and the spoken text
        // pick the same variant.
        if (TimeUtils.todayCalendar().get(Calendar.YEAR) == year) {
            this.calendarStore.yearStyles.todayYearStyle.apply(textView);
        } else {
            this.calendarStore.yearStyles.yearStyle.apply(textView);
        }
    }

    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup viewGroup) {
        TextView textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_year, viewGroup, false);
        return new YearViewHolder(textView);
    }
}
