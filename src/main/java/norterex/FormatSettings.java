package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Formats configured by the user.
 */
public interface FormatSettings extends DateFormatProvider {
    @NotNull
    DateFormat getDateFormat();
}
