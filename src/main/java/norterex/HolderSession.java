package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository holder taken from a cache for one repository location, handed back on close.
 */
public final class HolderSession implements AutoCloseable {
    private final RepositoryCache cache;
    private final RepositoryHolder holder;

    public HolderSession(@NotNull ClientConfig config, @NotNull RepositoryCache cache) {
        this.cache = cache;
        this.holder = cache.open(config.getPath());
    }

    @NotNull
    public RepositoryHolder holder() {
        return holder;
    }

    @Override
    public void close() {
        cache.release(holder);
    }
}
