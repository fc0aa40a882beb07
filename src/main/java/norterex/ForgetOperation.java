package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stops tracking files: they are removed from version control but kept in the working tree.
 */
public interface ForgetOperation {
    /**
     * @param paths        the paths to forget, null for the files of the data source
     * @param taskQueue    runs the operation
     * @param idleHandler  runs the follow-up refresh once the window is idle
     */
    void run(@NotNull DataSource source, @Nullable List paths, @NotNull VcsType vcsType, @NotNull TaskQueue taskQueue,
             @NotNull FileActionHandler idleHandler);
}
