package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Goes from the selected commit to a related commit, e.g. a parent or a child: a single related
 * commit is revealed at once, from several the user chooses one.
 */
abstract class AbstractCommitFilter extends AbstractCommitAction {

    @NotNull
    private final LogWindowSelectionModel commit;
    @NotNull
    private final GraphController graph;
    @NotNull
    private final RevelationListener selection;
    @NotNull
    private final LastChangedProvider options;
    @NotNull
    private final DialogParent dialogs;

    protected AbstractCommitFilter(@NotNull LogWindowSelectionModel commit, @NotNull GraphController graph, @NotNull RevelationListener selection,
                                   @NotNull LastChangedProvider options, @NotNull DialogParent dialogs) {
        super(commit);
        this.commit = commit;
        this.graph = graph;
        this.selection = selection;
        this.options = options;
        this.dialogs = dialogs;
    }

    /**
     * The commits to go to from the given one.
     */
    @NotNull
    protected abstract List getRelatedCommits(@NotNull LogGraphCommit commit);

    protected boolean isAcceptable(@NotNull GenericNode node) {
        if (!(node instanceof LogWindowSelectionModel)) {
            return false;
        }
        final LogGraphCommit first = ((LogWindowSelectionModel) node).getFirstCommit();
        return first != null && !getRelatedCommits(first).isEmpty();
    }

    /**
     * The number of commits to choose from.
     */
    protected int countMatches(@NotNull Object node) {
        return priorityOf((LogWindowSelectionModel) node);
    }

    protected int priorityOf(@NotNull LogWindowSelectionModel node) {
        final LogGraphCommit first = node.getFirstCommit();
        return first != null ? getRelatedCommits(first).size() : 0;
    }

    protected void processEntry(@NotNull Object node) {
        applyCommit((LogWindowSelectionModel) node);
    }

    /**
     * Reveals the related commit, or lets the user choose when there are several.
     */
    protected void applyCommit(@NotNull LogWindowSelectionModel node) {
        final LogGraphCommit first = node.getFirstCommit();
        if (first == null) {
            return;
        }
        final List related = getRelatedCommits(first);
        if (related.size() == 1) {
            selectCommit((LogGraphCommit) related.get(0));
        } else if (related.size() > 1) {
            final SelectCommitDialog dialog = new SelectCommitDialog(related, options, dialogs);
            dialog.open(new SelectCommitTask(this, dialog));
        }
    }

    /**
     * Reveals the commit in the graph, keeping the current selection mode.
     */
    void selectCommit(@Nullable LogGraphCommit target) {
        final CommitId id = target != null ? target.getCommitId() : null;
        if (id != null) {
            selection.onRevelation(new Revelation(id, null, RevelationMode.PRESERVE));
        }
    }
}
