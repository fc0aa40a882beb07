/*
 * Action on a branch panel model that schedules recursive refreshes. When the detail view has a
 * target and exactly one path is selected, only that target's path is refreshed in that
 * repository. Otherwise every child repository is refreshed from its root.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class OpenCommitAction extends BranchPanelModelBase<BranchPanelModel> {

    private final RepositoryRefresher callback;

    public OpenCommitAction(@NotNull BranchPanelModel context, RepositoryRefresher refresher) {
        super(context);
        this.callback = refresher;
        update();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        BranchPanelModel context = (BranchPanelModel) node;
        // Accepts a node only when at least one path or other node is selected. The node must be a
        // BranchPanelModel.
        return context.getSelectedPaths().size() > 0 || context.getOtherNodes().size() > 0;
    }

    @Override
    protected boolean hasRefItems(@NotNull BranchPanelModel context) {
        return context.getChangeList().getCount() > 0 || context.getDetailModel().getTarget() != null;
    }

    @Override
    protected void perform(@NotNull Object node) {
        BranchPanelModel context = (BranchPanelModel) node;
        RefreshBugTracker.trackRefresh();
        DetailTarget target = context.getDetailModel().getTarget();
        if (target != null) {
            Set targetModels = context.getSelectedPaths();
            // With zero or several selected paths there is no single repository, so execution
            // falls through to the full refresh below.
            RepoModel targetModel = targetModels.size() == 1 ? (RepoModel) targetModels.iterator().next() : null;
            if (targetModel != null) {
                // The early return skips the per-repository loop, so only the target's path is
                // refreshed.
                callback.scheduleRefreshWithCallback(targetModel,
                  Collections.singletonList(new PathChange(target.getPath(),
                    ChangeKind.RECURSIVE)),
                  false,
                  true,
                  false,
                  null);
                return;
            }
        }
        for (Iterator it = context.getChildren().iterator(); it.hasNext(); ) {
            // trigger refresh for each repository
            RepoModel model = (RepoModel) it.next();
            callback.scheduleRefreshWithCallback(model,
              Collections.singletonList(new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE)),
              false,
              true,
              false,
              null);
        }
    }

}
