package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out environments for the repositories and submodules below a base environment; each
 * acquired environment is given back with release.
 */
public final class ClientEnvironmentPool {

    @NotNull
    private final ClientEnvironment base;

    private ClientEnvironmentPool(@NotNull ClientEnvironment base) {
        this.base = base;
    }

    @NotNull
    public static ClientEnvironmentPool forEnvironment(@NotNull ClientEnvironment environment) {
        return new ClientEnvironmentPool(environment);
    }

    /**
     * The environment bound to the context's directory.
     */
    @NotNull
    public ClientEnvironment acquire(@NotNull GitContext context) {
        return base.forDirectory(FilePath.of(context).getPath());
    }

    /**
     * Gives an acquired environment back; bound environments hold no resources of their own.
     */
    public void release(@NotNull ClientEnvironment environment) {
        Assertions.assertTrue(environment != base);
    }
}
