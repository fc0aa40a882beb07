package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the engine to run an operation's commands on a repository with.
 */
public interface EngineProvider {

    @NotNull
    Engine getEngine(@NotNull RepositoryHandle root);
}
