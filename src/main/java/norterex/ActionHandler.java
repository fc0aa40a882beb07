/*
 * Callback that is handed a data source, an optional commit, the VCS type, the command state and
 * the repository settings to act on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionHandler {
    void handle(@NotNull DataSource data, @Nullable CommitId commit, @NotNull VcsType type, @NotNull CommandState state, @NotNull RepoSettings settings);
}
