package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a query typed by the user into a test of the texts items are shown with.
 */
public interface PatternMatcher {

    @NotNull
    Predicate createPattern(@NotNull String query);
}
