package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to a current {@link TrackingState} for a repository.
 */
public interface StateProvider {

    /**
     * @param repository the repository to operate on
     * @return the current repository tracking state
     */
    @Nullable
    TrackingState getState(@NotNull RootedRepository repository);

}
