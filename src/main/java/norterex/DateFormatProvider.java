package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The format dates are shown in, as the user configured it.
 */
public interface DateFormatProvider {

    @NotNull
    DateFormat getDateFormat();
}
