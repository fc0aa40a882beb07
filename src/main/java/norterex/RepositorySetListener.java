/*
 * A single callback, event, reports the set of repositories that changed.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told which repositories changed.
 */
public interface RepositorySetListener {
    void event(@NotNull Set<RootedRepository> repositories);
}
