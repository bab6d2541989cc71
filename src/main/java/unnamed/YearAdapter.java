package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pb36509.app.R;

import java.util.Locale;

public final class YearAdapter extends ItemAdapter {

    public final CalendarStore calendarStore;

    public YearAdapter(CalendarStore calendarStore) {
        this.calendarStore = calendarStore;
    }

    @Override
    public final int getItemCount() {
        // One item per year allowed by the constraints.
        return this.calendarStore.constraints.yearCount;
    }

    @Override
    public final void onBindViewHolder(ItemHolder holder, int position) {
        // Positions map to consecutive years from the start year: start year Y at position 3 gives
        // Y + 3.
        int year = (position) + this.calendarStore.constraints.start.year;
        TextView textView = ((YearViewHolder) holder).textView;
        // Formatting with the default locale makes the digits follow the user's locale.
        textView.setText(String.format(Locale.getDefault(), "%d", year));
        Context context = textView.getContext();
        // Calendar field 1 is YEAR, so the current year gets its own accessibility description
        // string.
        textView.setContentDescription(TimeUtils.todayCalendar().get(1) == year
                ? String.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description),
                Integer.valueOf(year))
                : String.format(context.getString(R.string.mtrl_picker_navigate_to_year_description),
                Integer.valueOf(year)));
        if (TimeUtils.todayCalendar().get(1) == year) {
            Object todayStyle = this.calendarStore.yearStyles.todayYearStyle;
            ((YearStyle) todayStyle).apply(textView);
        } else {
            Object style = this.calendarStore.yearStyles.yearStyle;
            ((YearStyle) style).apply(textView);
        }
    }

    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup viewGroup) {
        TextView textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_year, viewGroup, false);
        return new YearViewHolder(textView);
    }
}
