package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a row matches a filter, given as a test of the row's texts.
 */
@FunctionalInterface
public interface CanFilter {
    boolean matches(@NotNull Object row, @NotNull Predicate predicate);
}
