package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Scanned entry of a file row.
 */
public interface HashScanner {
    @NotNull
    String getName();
}
