package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path given on the command line, split into the path and an optional zero-based line.
 */
final class UrlTarget {
    @NotNull
    final String text;
    @Nullable
    final Integer lineNumber;

    UrlTarget(@NotNull String text, @Nullable Integer lineNumber) {
        this.text = text;
        this.lineNumber = lineNumber;
    }
}
