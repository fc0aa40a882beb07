package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Check Out of a log window: checks out the commit selected in the graph, letting the user pick
 * which of its branches (or the detached commit) to check out. Once the checkout has finished, the
 * checked-out commit is revealed in the graph.
 */
final class LogCheckoutAction extends AbstractCommitAction {
    @NotNull
    private final CheckoutCommands commands;
    @NotNull
    private final CommitReveal reveal;

    LogCheckoutAction(@NotNull CheckoutCommands commands, @NotNull CommitReveal reveal, @NotNull Commit2 commit) {
        super(commit);
        this.commands = commands;
        this.reveal = reveal;
        setText(BranchLabels.getCheckOutLabel());
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Change change = ((Commit2) selection).getPathFilter().getChange();
        if (change == null) {
            return;
        }
        commands.checkoutSubtree(change.getRow(), change.getRepository(), (revision, environment) -> {
            final CommitId checkedOut = environment.getRepositoryHandle().resolveRevision(revision);
            if (checkedOut == null) {
                return null;
            }
            return parent -> reveal.onRevelation(new Revelation(checkedOut, null, RevelationMode.SET));
        });
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return commit.getPathFilter().getChange() != null;
    }
}
