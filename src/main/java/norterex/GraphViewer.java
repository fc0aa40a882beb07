/*
 * A commit graph viewer that, on each new selection, updates the controller's working-tree, filter
 * and status panels and then passes the selected repository on to the selection sink and the
 * listener. The file-revision overload does the work; the other overload casts its arguments and
 * forwards to it. It reads the controller's panels and selection, so GraphView.buildControl and
 * setSelection must have run before any selection arrives.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class GraphViewer extends CommitGraphViewer {
    final NodeOptions options;
    final GraphFilterController owner;

    GraphViewer(GraphFilterController owner, boolean defaultMode, TreeHost workingTreeModel, ViewSettings settings,
                TreeModel state, GraphController panel, ValueLookup linkProvider,
                LogViewSettings appContext, boolean enabled, ItemSource itemSource,
                NodeOptions statusDetailFactory, ViewRefresher settingsStore, StatLogger statLogger,
                ClientEnvironmentFactory environmentProvider,
                BackgroundContext contextProvider,
                StatusSource fileContentsProvider,
                NodeOptions changedFiles
    ) {
        super(defaultMode, workingTreeModel, settings, state, panel, linkProvider, appContext, enabled, itemSource,
                statusDetailFactory, settingsStore, statLogger, environmentProvider, contextProvider, fileContentsProvider);
        this.owner = owner;
        options = changedFiles;
    }

    @Override
    protected boolean applySelection(@Nullable FileRevision selection, @Nullable DiffContext selector, @Nullable Revelation linkHandling) {
        // Precondition: selection and selector are both null, or both are set and refer to the
        // same repository.
        Assertions.check((selection == null && selector == null) ||
                (selection != null && selector != null && ClientConfig.sameRepository(selection
                        .getRepository(), selector.getRepoState())));

        final FileNode node;
        final GraphContext repositoryState;
        final GraphProvider remotes;
        // A null selector leaves node, cache and provider null, which clears the working-tree
        // panel and reaches the listener as null.
        if (selector != null) {
            node = selector.getRepoState();
            repositoryState = selector.getResultCache();
            remotes = GraphProvider.of(selector.getRepoState());
        } else {
            node = null;
            repositoryState = null;
            remotes = null;
        }

        // Revelation targets become the panel's selected commits only while applyInContext runs;
        // without a revelation the set is empty.
        Set selectedCommits = new HashSet<>();
        if (linkHandling != null) {
            selectedCommits.addAll(linkHandling.getTargets());
        }

        owner.graphPanel.setSelectedCommits(selectedCommits);

        try {
            if (!applyInContext(selection, composite -> {
                owner.filterPanel.setState(node);
                owner.filterBar.updateSelection(selection);
                owner.statusPanel.updateFlags(selection);
                return true;
            })) {
                // When applyInContext declines, this returns false before the options, the
                // selection sink or the listener are touched.
                return false;
            }
        } finally {
            // Cleared in finally, so the temporary selection is dropped even if the callback
            // throws or declines.
            owner.graphPanel.setSelectedCommits(Collections.emptySet());
        }

        if (selection != null) {
            options.setSelected(selection, true);
            // The sink gets the repository with the selector's result cache, and the listener gets
            // a graph provider over the same repository state.
            owner.selection.setSelection(selection.getRepository(), repositoryState);
            if (owner.listener != null) {
                owner.listener.repositorySelected(remotes);
            }
        } else {
            owner.selection.setSelection((RootedRepository)null, (GraphContext)null);
            if (owner.listener != null) {
                owner.listener.repositorySelected(null);
            }
        }

        return true;
    }

    @Override
    protected boolean applySelection(@Nullable GraphModel selection, @Nullable GraphNodeSource selector,
                                     @Nullable Revelation linkHandling) {
        // The casts require a FileRevision and a DiffContext, or null; any other types raise
        // ClassCastException.
        return applySelection((FileRevision) selection, (DiffContext) selector, linkHandling);
    }
}
