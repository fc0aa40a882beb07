package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Store of the repository views' UI settings.
 */
public interface RepositoryStore {
    @NotNull
    ToolBarSettings getSettings();
}
