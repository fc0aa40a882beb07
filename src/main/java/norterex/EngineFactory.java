package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the engines that run commands on repositories.
 */
public interface EngineFactory {

    /**
     * @param priority the priority of the engine's commands, 0 for normal
     */
    @NotNull
    Engine createEngine(@NotNull RepositoryHandle root, int priority, @NotNull CommitOptions options);
}
