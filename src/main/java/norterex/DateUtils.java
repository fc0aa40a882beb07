package norterex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The start of the given day in the local time zone; month runs from 1 to 12.
     */
    @NotNull
    public static Date date(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * Parses a date written as yyyy-MM-dd, in UTC when utc is set and otherwise in the local time
     * zone.
     */
    @NotNull
    public static Date parseDate(@NotNull String text, boolean utc) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.parse(text);
    }
}
