package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters entries by the text they are shown with, using a pattern typed by the user.
 */
public abstract class TextFilter {

    private final boolean enabled;

    protected TextFilter(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The predicate that tests texts against the pattern.
     */
    @NotNull
    public abstract Predicate createPredicate(@NotNull String pattern);

    /**
     * The text the entry is shown with.
     */
    public abstract String formatName(@NotNull Object entry);

    /**
     * Whether the entry passes the pattern; with the filter disabled every entry does.
     */
    public boolean accepts(@NotNull Object entry, @Nullable String pattern) {
        if (!enabled || pattern == null || pattern.isEmpty()) {
            return true;
        }
        final String text = formatName(entry);
        return text != null && createPredicate(pattern).test(text);
    }
}
