package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command a window runs on files of one of its repositories, e.g. to stop tracking them.
 */
public interface RepositoryFileCommand {
    /**
     * @param paths       the paths to work on, null for the files of the data source
     * @param host        runs the command's operation
     * @param idleHandler runs the follow-up refresh once the window is idle
     */
    void run(@NotNull DataSource source, @Nullable List paths, @NotNull VcsType vcsType, @NotNull OperationHost host,
             @NotNull FileActionHandler idleHandler);
}
