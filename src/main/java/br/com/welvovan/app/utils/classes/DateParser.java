package br.com.welvovan.app.utils.classes;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import br.com.welvovan.app.repository.models.Event;

/**
 * Dates as the screens show and send them, and the split of parties into today, tomorrow and the
 * next days by calendar day (device time zone).
 */
public class DateParser {

    /** Buckets for filter: today is before the start of tomorrow, the next days from the day after. */
    public static final int getTodayEvents = 0;
    public static final int getTomorrowEvents = 1;
    public static final int getNextDaysEvents = 2;

    /**
     * Portuguese abbreviations indexed by Calendar.MONTH, 0 to 11.
     */
    private static final String[] MONTHS = {"JAN", "FEV", "MAR", "ABR", "MAI", "JUN", "JUL", "AGO", "SET", "OUT", "NOV", "DEZ"};

    /**
     * The current moment, not midnight; tomorrow and next days keep the same time of day.
     */
    public static long getTodayTime() {
        return daysFromNow(0);
    }

    public static long getTomorrowTime() {
        return daysFromNow(1);
    }

    public static long getNextDaysTime() {
        return daysFromNow(2);
    }

    /** Day of the month, two digits ("05"). */
    public static String getDay(long time) {
        return format("dd", time);
    }

    /** Short month name in pt-BR capitals ("JAN"). */
    public static String getMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return MONTHS[calendar.get(Calendar.MONTH)];
    }

    /** Time of day, 24 hours ("22:30"). */
    public static String getTime(long time) {
        return format("HH:mm", time);
    }

    /** "dd/MM/yyyy" of the given time. */
    public static String parseDateToShow(Long time) {
        return format("dd/MM/yyyy", time);
    }

    /**
     * Parses the whole text with the pattern, strictly: no rolling over (31/02), no trailing text.
     */
    public static Date parseDateToSave(String text, String pattern) throws ParseException {
        // Locale.US keeps digits and parsing independent of the device's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(text, position);
        // A plain parse(String) would accept trailing text such as "01/02/2000x"; checking the
        // index rejects it.
        if (date == null || position.getIndex() != text.length()) {
            throw new ParseException("Unparseable date: " + text, position.getIndex());
        }
        return date;
    }

    /** The events whose start falls in the bucket (getTodayEvents, getTomorrowEvents or getNextDaysEvents). */
    public static List<Event> filter(List<Event> events, int bucket) {
        // Both bounds are midnight in the device time zone, taken once for the whole list.
        long tomorrow = startOfDay(1);
        long dayAfterTomorrow = startOfDay(2);
        List<Event> result = new ArrayList<>();
        for (Event event : events) {
            // Events from earlier days also fall into today, since only the upper bound is
            // checked.
            int eventBucket = event.startDate < tomorrow ? getTodayEvents
                    : event.startDate < dayAfterTomorrow ? getTomorrowEvents : getNextDaysEvents;
            if (eventBucket == bucket) {
                result.add(event);
            }
        }
        return result;
    }

    /**
     * A new formatter on each call; SimpleDateFormat is not thread-safe.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static Calendar daysAhead(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding days rolls over months and years, e.g. 31 December + 1 is 1 January.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private static long daysFromNow(int days) {
        return daysAhead(days).getTimeInMillis();
    }

    private static long startOfDay(int daysFromToday) {
        Calendar calendar = daysAhead(daysFromToday);
        // HOUR_OF_DAY, not HOUR, so afternoon times also reset to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
