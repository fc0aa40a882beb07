package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Indexes the repositories of the registered roots.
 */
public interface RootIndexer {

    void register(@NotNull ModelNode2 root);

    void unregister(@NotNull ModelNode2 root);
}
