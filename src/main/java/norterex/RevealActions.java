package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Reveal Commit: shows the commit of the selection in the graph, replacing the graph's selection,
 * adding to it, or keeping it when the commit is selected already.
 */
public final class RevealActions {
    private RevealActions() {
    }

    @NotNull
    public static ActionBase reveal(@NotNull EnablementCheck enablementCheck, @NotNull Commit2 commit, @NotNull CommitGraphViewer nodeCache,
                                    @NotNull CommitReveal reveal, @NotNull LogPresenter treeViewer, @NotNull ActionSettings actionSettings,
                                    @NotNull DialogParent dialogParent) {
        return new RevealCommitAction("Reveal Commit", commit, reveal, RevelationMode.SET);
    }

    @NotNull
    public static ActionBase revealAlternative(@NotNull EnablementCheck enablementCheck, @NotNull Commit2 commit, @NotNull CommitGraphViewer nodeCache,
                                               @NotNull CommitReveal reveal, @NotNull LogPresenter treeViewer, @NotNull ActionSettings actionSettings,
                                               @NotNull DialogParent dialogParent) {
        return new RevealCommitAction("Reveal Commit (Extend Selection)", commit, reveal, RevelationMode.EXTEND);
    }

    @NotNull
    public static ActionBase revealFallback(@NotNull EnablementCheck enablementCheck, @NotNull Commit2 commit, @NotNull CommitGraphViewer nodeCache,
                                            @NotNull CommitReveal reveal, @NotNull LogPresenter treeViewer, @NotNull ActionSettings actionSettings,
                                            @NotNull DialogParent dialogParent) {
        return new RevealCommitAction("Reveal Commit (Keep Selection)", commit, reveal, RevelationMode.PRESERVE);
    }

    private static final class RevealCommitAction extends AbstractCommitAction {
        @NotNull
        private final CommitReveal reveal;
        @NotNull
        private final RevelationMode mode;

        RevealCommitAction(@NotNull String label, @NotNull Commit2 commit, @NotNull CommitReveal reveal, @NotNull RevelationMode mode) {
            super(commit);
            this.reveal = reveal;
            this.mode = mode;
            setText(label);
        }

        @Override
        protected boolean isAcceptable(@NotNull GenericNode selection) {
            return target((Commit2) selection) != null;
        }

        @Override
        protected boolean isMatching(@NotNull Object selection) {
            return target((Commit2) selection) != null;
        }

        @Override
        protected void processEntry(@NotNull Object selection) {
            final Change change = target((Commit2) selection);
            if (change != null) {
                reveal.onRevelation(new Revelation(Collections.singleton(change.getCommitId()), mode, false, false, false));
            }
        }

        private static Change target(@NotNull Commit2 commit) {
            final ViewState2 state = commit.getPathFilter();
            final Change change = state.getChange();
            return change != null ? change : state.getFallbackChange();
        }
    }
}
