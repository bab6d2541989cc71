/*
 * Immutable holder for a year list's settings, grouping two nested value types. Constraints holds
 * a start Month plus a year count, and YearStyles holds one style for the current year and one for
 * all others. Nothing here checks the values or chooses a style.
 */
package unnamed;

/**
 * What the year list shows: the years allowed, and how the current year and the others look.
 */
public final class CalendarStore {

    public final Constraints constraints;
    public final YearStyles yearStyles;

    public CalendarStore(Constraints constraints, YearStyles yearStyles) {
        this.constraints = constraints;
        this.yearStyles = yearStyles;
    }

    public static final class Month {
        public final int year;

        public Month(int year) {
            this.year = year;
        }
    }

    public static final class Constraints {
        public final Month start;
        /**
         * Stored as given; no check rejects a zero or negative count.
         */
        public final int yearCount;

        public Constraints(Month start, int yearCount) {
            this.start = start;
            this.yearCount = yearCount;
        }
    }

    public static final class YearStyles {
        public final YearStyle todayYearStyle;
        public final YearStyle yearStyle;

        public YearStyles(YearStyle todayYearStyle, YearStyle yearStyle) {
            this.todayYearStyle = todayYearStyle;
            this.yearStyle = yearStyle;
        }
    }
}
