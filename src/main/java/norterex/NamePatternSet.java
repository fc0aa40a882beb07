package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

/**
 * The texts of the file name search patterns offered in the preferences.
 */
final class NamePatternSet implements Function<Object, String> {

    @Override
    @NotNull
    public String apply(@NotNull Object pattern) {
        return String.valueOf(pattern);
    }
}
