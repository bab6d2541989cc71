/*
 * Returns a new Calendar at the current moment, time of day included.
 */
package unnamed;

import java.util.Calendar;

public final class TimeUtils {

    /**
     * Today in the default time zone.
     */
    public static Calendar todayCalendar() {
        return Calendar.getInstance();
    }
}
