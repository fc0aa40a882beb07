/*
 * Looks up the repository node and the selected commits, takes the id of the first selected
 * commit, and adds every action the provider returns for that repository and commit to the menu
 * builder, in the provider's order.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the provider's actions for the first selected commit to the log's context menu.
 */
public final class ScriptMenuContributor {

    private ScriptMenuContributor() {
    }

    public static void contribute(@Nullable Point location, @NotNull LogWindowSelectionModel selection, @NotNull ActionMenuBuilder menu,
                                  @NotNull ProviderView provider, @Nullable Object window) {
        final FileNode repository = selection.getRepositoryNode(false);
        final List commits = selection.getSelectedCommits(true, true, true, true);
        // Without a repository node or any selected commit there is nothing to offer, so the menu
        // stays unchanged.
        if (repository == null || commits.isEmpty()) {
            return;
        }
        final CommitId commitId = ((LogGraphCommit) commits.get(0)).getCommitId();
        // A first commit without an id also leaves the menu unchanged, even if other commits are
        // selected.
        if (commitId == null) {
            return;
        }
        for (ActionBase action : (List<ActionBase>) provider.getActions(repository, commitId)) {
            menu.addItem(action);
        }
    }
}
