package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the engines that run commands on repositories, and opens the sessions of the
 * operations on them.
 */
public interface EngineFactory extends RepositoryProvider {

    /**
     * @param priority the priority of the engine's commands, 0 for normal
     * @param settings the settings of the window the engine works for; its prompts open there
     */
    @NotNull
    Engine createEngine(@NotNull RepositoryHandle root, int priority, @NotNull RepoSettings settings);
}
