package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which refs a log or commit walk starts from.
 */
public interface RefFilter {
    boolean accepts(@NotNull Object ref);
}
