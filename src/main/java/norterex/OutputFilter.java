package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which plain output lines of a command are kept.
 */
public interface OutputFilter {
    boolean accepts(@NotNull String line);
}
