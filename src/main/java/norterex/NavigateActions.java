package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Go to Parent and Go to Child: selects the parents or the children of the selected commit in the
 * graph.
 */
public final class NavigateActions {
    private NavigateActions() {
    }

    @NotNull
    public static ActionBase navigateChildren(@NotNull Commit2 commit, @NotNull GraphController graphController, @NotNull CommitReveal reveal,
                                              @NotNull Object repositoryState, @NotNull DialogParent dialogParent) {
        return new NavigateAction("Go to Child Commit", commit, reveal, false);
    }

    @NotNull
    public static ActionBase navigateParents(@NotNull Commit2 commit, @NotNull GraphController graphController, @NotNull CommitReveal reveal,
                                             @NotNull Object repositoryState, @NotNull DialogParent dialogParent) {
        return new NavigateAction("Go to Parent Commit", commit, reveal, true);
    }

    private static final class NavigateAction extends AbstractCommitAction {
        @NotNull
        private final CommitReveal reveal;
        private final boolean parents;

        NavigateAction(@NotNull String label, @NotNull Commit2 commit, @NotNull CommitReveal reveal, boolean parents) {
            super(commit);
            this.reveal = reveal;
            this.parents = parents;
            setText(label);
        }

        @Override
        protected boolean isAcceptable(@NotNull GenericNode selection) {
            return !targets((Commit2) selection).isEmpty();
        }

        @Override
        protected boolean isMatching(@NotNull Object selection) {
            return !targets((Commit2) selection).isEmpty();
        }

        @Override
        protected void processEntry(@NotNull Object selection) {
            final Set<CommitId> targets = targets((Commit2) selection);
            if (!targets.isEmpty()) {
                reveal.onRevelation(new Revelation(targets, RevelationMode.SET, false, false, false));
            }
        }

        @NotNull
        private Set<CommitId> targets(@NotNull Commit2 commit) {
            final Set<CommitId> result = new LinkedHashSet<>();
            final List<Commit3> items = commit.getPathFilter().getItems();
            if (items.size() != 1 || items.get(0) == null) {
                return result;
            }
            for (Commit3 next : parents ? items.get(0).getParents() : items.get(0).getChildCommits()) {
                if (next.getCommitId() != null) {
                    result.add(next.getCommitId());
                }
            }
            return result;
        }
    }
}
