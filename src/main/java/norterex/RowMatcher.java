package norterex;

import java.util.function.Predicate;

/**
 * Tells whether a row of the log graph matches a search, by testing the row's texts.
 */
public interface RowMatcher {
    boolean matches(GraphRow row, Predicate predicate);
}
