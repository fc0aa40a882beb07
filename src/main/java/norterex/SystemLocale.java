package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The locale of the operating system, even when the application uses another default locale.
 */
public final class SystemLocale {
    private SystemLocale() {
    }

    @NotNull
    public static Locale get() {
        return new Locale(System.getProperty("user.language", ""), System.getProperty("user.country", ""));
    }
}
