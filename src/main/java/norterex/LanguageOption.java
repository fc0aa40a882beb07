/*
 * Pairs a display name with an optional Locale; a null name is rejected, while a null Locale marks
 * the entry the options page falls back to.
 */
package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LanguageOption {
    final String name;
    final Locale locale;

    public LanguageOption(@NotNull String string, @Nullable Locale locale) {
        if (string == null) {
            LanguageOption.reportNull(0);
        }
        this.name = string;
        this.locale = locale;
    }

    private static void reportNull(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(string);
    }
}
