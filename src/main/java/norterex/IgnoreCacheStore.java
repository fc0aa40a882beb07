package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The cached ignore rules of a repository, one entry per directory that has an ignore file.
 */
public interface IgnoreCacheStore {
    /**
     * The entry of the directory, or null if it has no ignore rules.
     */
    @Nullable
    Object get(@NotNull Object directory);

    /**
     * The directories that have entries.
     */
    @NotNull
    Collection keys();
}
