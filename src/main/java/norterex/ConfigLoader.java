package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the configuration that applies to a file, e.g. to read its "ui.encoding" value.
 */
public interface ConfigLoader {
    @NotNull
    RepoStatus load(@Nullable Path file) throws GitCommandException;
}
