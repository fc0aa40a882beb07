package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the engines that run commands on repositories.
 */
public interface EngineFactory {

    /**
     * @param priority the priority of the engine's commands, 0 for normal
     * @param settings the settings of the window the engine works for; its prompts open there
     */
    @NotNull
    Engine createEngine(@NotNull RepositoryHandle root, int priority, @NotNull RepoSettings settings);
}
