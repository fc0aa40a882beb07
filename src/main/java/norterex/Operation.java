package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work on one or more repositories, run in the background by an operation queue. The queue runs
 * no two operations at once that name the same repository.
 *
 * @param <T> what gives the operation access to the repositories, e.g. a ClientEnvironmentFactory
 */
public interface Operation<T> {

    /**
     * The repositories (their paths or ids) the operation works on and locks while it runs.
     */
    @NotNull
    Set getRepositoryNames();

    /**
     * Runs the operation.
     *
     * @return the result to run afterwards on the UI thread, or null
     */
    @Nullable
    Result execute(@NotNull T provider, @NotNull Output output, @NotNull OperationChangeListener listener,
                   @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;
}
