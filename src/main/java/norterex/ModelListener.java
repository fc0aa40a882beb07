package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told when repositories of a window are added or removed, and, for a log, when the working tree
 * model it shows is replaced. Each kind of listener overrides the calls it cares about.
 */
public interface ModelListener<T> {

    default void handleAdded(@NotNull T item, boolean isRepositoryList) {
    }

    default void handleRemoved(@NotNull T item, boolean isRepositoryList) {
    }

    /** The working tree model currently shown, null if none. */
    @Nullable
    default WorkingTree getModel() {
        return null;
    }

    /** The shown model was replaced; lastModel is null when there was none before. */
    default void onModelChanged(@Nullable WorkingTree lastModel, @NotNull WorkingTree model) {
    }
}
