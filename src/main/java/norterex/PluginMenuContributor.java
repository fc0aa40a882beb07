/*
 * Adds a provider's node actions for the first selected commit to a log window's context menu. It
 * takes the repository node and the selected commits from the selection model and adds nothing
 * when either is missing.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the provider's node actions for the first selected commit to the log's context menu.
 */
public final class PluginMenuContributor {

    private PluginMenuContributor() {
    }

    public static void contribute(@Nullable Point location, @NotNull LogWindowSelectionModel selection, @NotNull ActionMenuBuilder menu,
                                  @NotNull ProviderView provider, @Nullable Object window, @Nullable Object context) {
        final FileNode repository = selection.getRepositoryNode(false);
        final List commits = selection.getSelectedCommits(true, true, true, true);
        if (repository == null || commits.isEmpty()) {
            return;
        }
        // Only the first selected commit goes to the provider, and its actions are added in the
        // order the provider returns them.
        for (ActionBase action : (List<ActionBase>) provider.getNodeActions(repository, (LogGraphCommit) commits.get(0))) {
            menu.addItem(action);
        }
    }
}
