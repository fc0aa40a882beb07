/*
 * Completes a refresh after a command for the models chosen by ModelSelector. isFileMonitored asks
 * the view's change tracker whether any of the tracked keys changed. finish visits the models in
 * case-sensitive order of their root paths and takes a snapshot of each model's changes against
 * its comment graph. It applies the changes directly to models that are not currently selected and
 * refreshes the selected one. Afterwards it resets the tracker for the selected models whose
 * commits changed, then flushes pending filter operations.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class PostCommandRefresh implements RefreshSession {
    final Set repositories;
    final Set models;
    final ModelSelector selector;

    PostCommandRefresh(ModelSelector selector, Set repositories, Set models) {
        this.selector = selector;
        this.repositories = repositories;
        this.models = models;
    }

    @Override
    public boolean isFileMonitored() {
        return selector.context.changeTracker.hasChanges(repositories);
    }

    @Override
    public void finish(CommentGraph p_commentMap, @Nullable RefreshOperation callback)
            throws OperationFailedException {
        LogView2.logCommandTrace.trace(() -> "Post-command refreshing");
        final List changedModelKeys = new ArrayList();
        // Sorting by root path gives a fixed processing order, whatever the iteration order of the
        // set.
        for (Iterator it = CollectionUtils.sortedCopy(
                models,
                (Comparator<LocationModel>) (o1, o2) -> PathOrder.CASE_SENSITIVE.compare(o1
                        .getRepository().getRootPath(), o2.getRepository().getRootPath())
        ).iterator(); it.hasNext(); ) {
            LocationModel finalModel = (LocationModel) it.next();
            LogView2.logCommandTrace.trace(() -> "  model: " + finalModel.getRepository());
            ModelKey key = finalModel.getKey();
            final ChangeSnapshot snapshot = selector.context.changeTracker.snapshot(key,
                    p_commentMap.getGraphFor(key.getKey()));
            // A model that is not selected only gets the snapshot applied; the refresh below is
            // reserved for the selected model.
            if (!selector.context.isCurrentSelection(finalModel)) {
                LogView2.logCommandTrace.trace(() -> "  ... not active");
                finalModel.applyChanges(snapshot.isCommitsChanged(),
                        snapshot.getChangesFor(true, false));
            } else {
                final Set wtPaths = new HashSet(snapshot.getChangesFor(true,
                        false));
                LogView2.logCommandTrace.trace(() -> "  ... wtPaths=" + wtPaths);
                LogView2.logCommandTrace
                        .trace(() -> "  ... index=" + snapshot.isIndexChanged());
                LogView2.logCommandTrace.trace(() -> "  ... commits="
                        + snapshot.isCommitsChanged());
                // Changed commits trigger a full model refresh with no intermediate updates, which
                // also receives the working-tree paths. Without commit changes, only the changed
                // working-tree paths, if there are any, are refreshed against the current tree.
                if (snapshot.isCommitsChanged()) {
                    final GraphUpdateMode mode = GraphUpdateMode.NO_INTERMEDIATE_UPDATES;

                    selector.context.refreshModel(finalModel, wtPaths, mode, callback, ProgressDisplay.DEFAULT,
                            ProgressMonitor.NONE);
                } else if (wtPaths.size() > 0) {
                    finalModel.refresh(wtPaths, finalModel
                            .getWorkingTree(), ProgressMonitor.NONE);
                }
                // Only keys of selected models with changed commits are reset, so models that are
                // not selected, and those with only working-tree changes, stay tracked.
                if (snapshot.isCommitsChanged()) {
                    changedModelKeys.add(key.getKey());
                }
            }
        }

        selector.context.changeTracker.reset(changedModelKeys);
        FilterOperation.flush();
    }
}
