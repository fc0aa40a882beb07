package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the data shown for the open repositories of a tree and keeps it up to date while the
 * data is registered.
 */
public interface NodeDataStore {

    /**
     * The data for the repository of the given key; the old data when it still fits.
     */
    @NotNull
    Object obtainData(@NotNull Object key, @Nullable Object oldData);

    void registerData(@NotNull Object data);

    void updateData(@NotNull Object data);

    void releaseData(@NotNull Object data);
}
