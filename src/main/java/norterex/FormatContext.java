package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the text format (encoding and line endings) for a file.
 */
public interface FormatContext {
    @NotNull
    GitTextFormat getTextFormat(@NotNull DataSource dataSource, boolean infoOnChanges);
}
