package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work that runs in the background with the given factory (usually the client environment
 * factory); the returned result, if any, is run on the UI thread afterwards.
 */
@FunctionalInterface
public interface ExecuteCallback<T> {

    JdkLogger LOGGER = LoggerFactory.getLogger("norterex.command");

    @Nullable
    Result run(@NotNull T factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent)
            throws MissingCredentialsException, OperationFailedException;
}
