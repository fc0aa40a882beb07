/*
 * Builds the Reveal Commit actions as RevealCommitAction instances that differ only in label,
 * revelation mode and head flag: the plain one uses SET, and the two variants use EXTEND and carry
 * a command id. Each action resolves its commit through target, both when deciding whether a
 * selection is acceptable or matching and again when it runs, and hands the result to the
 * CommitReveal as a Revelation. The head variant reads the graph rows of the viewer's current
 * context instead of the selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reveal Commit: shows the commit of the selection (e.g. of the branch selected in the branches
 * view) in the graph and selects it; the variants add it, or HEAD, to the graph's selection, so
 * that the two commits are compared.
 */
public final class RevealActions {
    private RevealActions() {
    }

    @NotNull
    public static ActionBase reveal(@NotNull EnablementCheck enablementCheck, @NotNull LogWindowSelectionModel commit, @NotNull CommitGraphViewer nodeCache,
                                    @NotNull CommitReveal reveal, @NotNull LogPresenter treeViewer, @NotNull ActionSettings actionSettings,
                                    @NotNull DialogParent dialogParent) {
        // Uses SET mode with the selection's commit; unlike the two variants, it gets no command
        // id here.
        return new RevealCommitAction("Reveal Commit", commit, nodeCache, reveal, RevelationMode.SET, false);
    }

    @NotNull
    public static ActionBase revealAlternative(@NotNull EnablementCheck enablementCheck, @NotNull LogWindowSelectionModel commit, @NotNull CommitGraphViewer nodeCache,
                                               @NotNull CommitReveal reveal, @NotNull LogPresenter treeViewer, @NotNull ActionSettings actionSettings,
                                               @NotNull DialogParent dialogParent) {
        final ActionBase action = new RevealCommitAction("Reveal Commit (Extend Selection)", commit, nodeCache, reveal, RevelationMode.EXTEND, false);
        action.setAction(CommandIds.revealCommitExtend);
        return action;
    }

    @NotNull
    public static ActionBase revealFallback(@NotNull EnablementCheck enablementCheck, @NotNull LogWindowSelectionModel commit, @NotNull CommitGraphViewer nodeCache,
                                            @NotNull CommitReveal reveal, @NotNull LogPresenter treeViewer, @NotNull ActionSettings actionSettings,
                                            @NotNull DialogParent dialogParent) {
        // With head set to true, target ignores the selection and takes the commit of the graph
        // row marked current.
        final ActionBase action = new RevealCommitAction("Reveal HEAD (Extend Selection)", commit, nodeCache, reveal, RevelationMode.EXTEND, true);
        action.setAction(CommandIds.revealCommitWithHead);
        return action;
    }

    private static final class RevealCommitAction extends AbstractCommitAction {
        @NotNull
        private final CommitGraphViewer graph;
        @NotNull
        private final CommitReveal reveal;
        @NotNull
        private final RevelationMode mode;
        /** Reveals the commit HEAD points at instead of the selection's. */
        private final boolean head;

        RevealCommitAction(@NotNull String label, @NotNull LogWindowSelectionModel commit, @NotNull CommitGraphViewer graph,
                           @NotNull CommitReveal reveal, @NotNull RevelationMode mode, boolean head) {
            super(commit);
            this.graph = graph;
            this.reveal = reveal;
            this.mode = mode;
            this.head = head;
            setText(label);
        }

        @Override
        protected boolean isAcceptable(@NotNull GenericNode selection) {
            // The action is enabled only when a commit can be resolved; because of the cast, the
            // selection must be a LogWindowSelectionModel, and any other type throws
            // ClassCastException.
            return target((LogWindowSelectionModel) selection) != null;
        }

        @Override
        protected boolean isMatching(@NotNull Object selection) {
            return target((LogWindowSelectionModel) selection) != null;
        }

        @Override
        protected void processEntry(@NotNull Object selection) {
            // The target is resolved again when the action runs, and if it now comes out null,
            // nothing is revealed.
            final CommitId target = target((LogWindowSelectionModel) selection);
            if (target != null) {
                reveal.onRevelation(new Revelation(target, null, mode));
            }
        }

        /**
         * The commit to reveal: HEAD's, or the one the selection shows (a selected commit, or the
         * tip of a selected branch or tag), else the commit of the shown revision.
         */
        @Nullable
        private CommitId target(@NotNull LogWindowSelectionModel commit) {
            final ReviewContext context = graph.getCurrentContext();
            final FileRevision rows = context != null ? context.getGraph() : null;
            // In head mode only the graph is consulted: with no context, no graph or no row marked
            // current, the result is null and the selection fallbacks below are not tried.
            if (head) {
                if (rows != null) {
                    // Rows are scanned in graph order, and the first row whose isCurrent is true
                    // wins.
                    for (LogCommit row : rows.getNodes()) {
                        if (row.isCurrent()) {
                            return row.getCommitId();
                        }
                    }
                }
                return null;
            }
            // The content state is read only when the selection has a root node; otherwise
            // revision stays null, so the commit-id and ref-name steps are skipped.
            final GitRevision revision = commit.getRootNode(false) != null ? commit.getContentState(false) : null;
            // A revision that already names a commit id is returned as it is, without searching
            // the graph.
            if (revision instanceof CommitIdView) {
                return ((CommitIdView) revision).getCommitId();
            }
            // Otherwise the revision's full name is compared with the ref names of each row, e.g.
            // a selected branch whose full name equals a ref on some row yields that row's commit;
            // the first match in row order wins.
            if (revision != null && rows != null) {
                for (LogCommit row : rows.getNodes()) {
                    for (CommitRowRef ref : LogGraphCommit.refsOf(row)) {
                        if (ref.getName().equals(revision.getFullName())) {
                            return row.getCommitId();
                        }
                    }
                }
            }
            // This is the last resort: the path filter's change, or its fallback change when it
            // has none, and null when neither exists.
            final LogCommitSelection state = commit.getPathFilter();
            final Change change = state.getChange() != null ? state.getChange() : state.getFallbackChange();
            return change != null ? change.getCommitId() : null;
        }
    }
}
