package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the state of the model entry an item belongs to.
 */
@FunctionalInterface
public interface ModelLookup {

    /**
     * Null when the item belongs to no registered model.
     */
    @Nullable
    CommitNet lookup(@NotNull ModelItem item);
}
