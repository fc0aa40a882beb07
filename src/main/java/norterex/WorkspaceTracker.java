package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the repositories of a workspace for a repository tab; update brings the tab's
 * refresh state in line with the current selection.
 */
public final class WorkspaceTracker {

    private final RepositoryRefresher refresher;
    private final RepositoryTab tab;

    public WorkspaceTracker(@NotNull RepositoryTableModel tableModel, @NotNull Object fileStreams, @NotNull RepositoryRefresher refresher,
                            @NotNull RepoView repoView, @NotNull DetachedFetchTracker fetchTracker, @NotNull ViewPanelModel viewPanelModel,
                            @NotNull RepoLoader loader, @NotNull RepoLoader selectionLoader, @NotNull ProjectTreeNode projectNode,
                            @NotNull SessionStore session, @NotNull Callback2 gitProject, @NotNull RepositoryTab tab, @NotNull Operations operations,
                            @NotNull StateSource stateSource, @NotNull Object itemList, @NotNull DetachedFetchTracker detachedFetchTracker,
                            @NotNull Object repositoryContext, @NotNull DialogParent dialogParent) {
        this.refresher = refresher;
        this.tab = tab;
    }

    /**
     * Schedules an index refresh at the root of every repository selected in the tab.
     */
    public void update() {
        for (Object model : tab.getKeys()) {
            if (model instanceof RepoModel) {
                refresher.scheduleRefresh((RepoModel) model, Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.INDEX)));
            }
        }
    }
}
