package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the task state kept for a repository.
 */
public interface TaskStateContext {
    @NotNull
    TaskState getRepositoryState(@NotNull RootedRepository repository);
}
