package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Link lookups of a log window.
 */
final class Filters {

    private Filters() {
    }

    @NotNull
    static ValueLookup createDefault() {
        return ValueLookup.createDefault();
    }
}
