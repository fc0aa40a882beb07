/*
 * Wraps a DateFormat so that threads can share it: each format, parse and clone call on the
 * wrapper holds the wrapped format's own monitor for its whole run. synchronizedFormat is the only
 * way in, and callers see just a DateFormat.
 */
package norterex;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for date formats.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /**
     * A format that may be shared by threads: each use of the given format is synchronized on it.
     */
    @NotNull
    public static DateFormat synchronizedFormat(@NotNull DateFormat format) {
        return new SynchronizedFormat(format);
    }

    private static final class SynchronizedFormat extends DateFormat {
        @NotNull
        private final DateFormat delegate;

        /**
         * The wrapped format is kept, not copied, so code that locks on that same object
         * serializes with this wrapper.
         */
        SynchronizedFormat(@NotNull DateFormat delegate) {
            this.delegate = delegate;
            // Sets the inherited protected fields to the delegate's own calendar and number format
            // objects, so getCalendar and getNumberFormat on the wrapper return the delegate's.
            this.calendar = delegate.getCalendar();
            this.numberFormat = delegate.getNumberFormat();
        }

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
            synchronized (delegate) {
                return delegate.format(date, toAppendTo, fieldPosition);
            }
        }

        @Override
        public Date parse(String source, ParsePosition pos) {
            synchronized (delegate) {
                return delegate.parse(source, pos);
            }
        }

        @Override
        public Object clone() {
            synchronized (delegate) {
                // The delegate is cloned under its lock, and the clone gets its own wrapper, so it
                // never shares a lock with this one.
                return new SynchronizedFormat((DateFormat) delegate.clone());
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Two wrappers are equal when their wrapped formats are equal, and the hash code
            // matches that.
            return obj instanceof SynchronizedFormat && delegate.equals(((SynchronizedFormat) obj).delegate);
        }

        @Override
        public int hashCode() {
            return delegate.hashCode();
        }
    }
}
