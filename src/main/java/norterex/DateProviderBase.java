package norterex;

import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree column that shows a date of each row.
 */
public abstract class DateProviderBase<T> {
    @NotNull
    protected final LastChangedProvider preferences;

    protected DateProviderBase(@NotNull LastChangedProvider preferences) {
        this.preferences = preferences;
    }

    /** The date of the row, null for none. */
    @Nullable
    protected abstract Date commitDate(@NotNull T row);

    /** The text of the cell: the date and time, empty without a date. */
    @NotNull
    public String getText(@NotNull T row) {
        Date date = commitDate(row);
        return date != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date) : "";
    }
}
