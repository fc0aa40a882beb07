package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view that shows a compare of two log sources and can swap them.
 */
public interface SwapOwner {
    /**
     * Shows the compare of the given key, keeping the given paths selected.
     */
    void performSwap(@Nullable RepositoryRoot repository, @NotNull LogSourceKey key, @NotNull List selectedPaths);
}
