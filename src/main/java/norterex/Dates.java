package norterex;

import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Date helpers.
 */
public final class Dates {
    private Dates() {
    }

    /**
     * Start of the given day in the local time zone; the month counts from 1.
     */
    @NotNull
    public static Date of(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
