package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Knows the text format of the temporary files that stand for index and revision content.
 */
public interface IndexFileRegistry extends FileAccess {

    void register(@NotNull Path file, @NotNull GitTextFormat format);
}
