package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts cloning a repository into a project window (Clone...), proposing the given directory.
 */
public interface UpdateCallback {
    /**
     * @param source    where the repository comes from, or null to ask
     * @param directory the directory to propose, or null when there is none
     */
    void accept(@Nullable String source, @NotNull ProjectTreeNode window, @Nullable Path directory);
}
