package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Indexes the repositories of the registered roots.
 */
public interface RootIndexer {

    void register(@NotNull RefreshableRepositoryModel root);

    void unregister(@NotNull RefreshableRepositoryModel root);
}
