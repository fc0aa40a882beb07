package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Continue of a log window's rebase: available while the repository is in the middle of a rebase,
 * it continues the rebase on the window's queue. When the rebase stopped to edit a commit and the
 * window has a commit action, the commit view opens instead, so the edited commit is committed
 * before continuing.
 */
final class RebaseContinueRepoAction extends AbstractRepoAction {
    @Nullable
    private final ExtraActionItem commitAction;

    RebaseContinueRepoAction(@Nullable ExtraActionItem commitAction, @NotNull RepoView view) {
        super(view);
        this.commitAction = commitAction;
        setText(RebaseTexts.getContinueLabel());
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode repository = context.getFileNode();
        return repository != null && repository.getRebaseState() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode repository = context.getFileNode();
        if (repository == null) {
            return;
        }
        final RebaseState state = repository.getRebaseState();
        if (state == null) {
            return;
        }
        if (commitAction != null && state.getAmendHead() != null) {
            commitAction.perform(context);
            return;
        }
        if (!checkPreconditions(repository, RebaseTexts.getRebaseName(), view.getDialogParent())) {
            return;
        }
        view.getFileTree().enqueue(new RebaseContinueAction(repository), new TaskName(RebaseTexts.getRebaseName()));
    }
}
