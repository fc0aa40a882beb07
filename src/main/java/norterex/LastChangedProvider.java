package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The user's display settings that views read while painting: the date format and boolean view
 * options by key. The same date format names the files of a compare.
 */
public interface LastChangedProvider extends PathFactory, CommitListFormats {

    boolean getBoolean(@NotNull String key, boolean defaultValue);

    @NotNull
    default DateFormat getFormatter() {
        return getDateFormat();
    }

    /** The configured format shows date and time. */
    @NotNull
    default DateFormat getDateTimeFormat() {
        return getDateFormat();
    }

    @NotNull
    default DateFormat getFormat() {
        return getDateFormat();
    }

    @NotNull
    default LastChangedProvider getFormats() {
        return this;
    }

    @NotNull
    default LastChangedProvider getDateFormats() {
        return this;
    }

    /**
     * The settings that the views of a repository's review comments show their dates with.
     */
    @NotNull
    default LastChangedProvider getRepoInfo() {
        return this;
    }
}
