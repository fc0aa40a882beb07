package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Continues the rebase that stopped in the repository of a node. When it stopped to edit a commit,
 * the user may continue at once or split that commit first; otherwise the user may continue or
 * skip the current patch.
 */
final class RebaseStartOperation {

    @NotNull
    final FileNode node;
    @NotNull
    final RepoView view;
    @Nullable
    private final RebaseCallback callback;
    /**
     * Whether the rebase stopped to edit a commit.
     */
    final boolean edit;
    /**
     * The commit being edited, or null.
     */
    @Nullable
    final CommitId environment;

    RebaseStartOperation(@NotNull FileNode node, @NotNull RepoView view, @Nullable RebaseCallback callback) {
        this.node = node;
        this.view = view;
        this.callback = callback;
        final RebaseState rebase = node.getRebaseState();
        this.environment = rebase != null ? rebase.getAmendHead() : null;
        this.edit = this.environment != null;
    }

    /**
     * Asks the user how to go on.
     */
    void run() {
        final DialogParent parent = view.getParent();
        if (edit) {
            new ChoiceDialog("shRebaseContinueEdit", RebaseTexts.getRebaseName(),
                    "Do you want to continue the rebase?",
                    "The rebase stopped to edit a commit. You may also split this commit first: its changes are then staged again, to be committed in parts.",
                    "Continue", "Split Commit", true, false, parent).open(option -> {
                if (option == ChoiceListener.FIRST_CHOICE) {
                    new RebaseStartTask(this).handleOption(DialogBase.OK);
                } else if (option == ChoiceListener.SECOND_CHOICE) {
                    new RebaseContinueTask(this).handleOption(DialogBase.OK);
                }
            });
        } else {
            new ChoiceDialog("shRebaseContinue", RebaseTexts.getRebaseName(),
                    "Do you want to continue the rebase?",
                    "Resolve all conflicts before continuing. You may also skip the current patch; its changes are then dropped.",
                    "Continue", "Skip Patch", true, false, parent).open(option -> {
                if (option == ChoiceListener.FIRST_CHOICE) {
                    new RebaseDoneTask(this, parent).handleOption(DialogBase.OK);
                } else if (option == ChoiceListener.SECOND_CHOICE) {
                    new RebaseStartTask(this).handleOption(DialogBase.OK);
                }
            });
        }
    }

    /**
     * Continues the rebase on the window's command queue, after the work queued before; as the
     * other rebase steps, it reports the repository changed.
     */
    void start(@NotNull DialogParent parent) {
        view.getFileTree().submit(new AbstractRebaseOperation(node, view) {
            @Override
            protected boolean execute(DataSource source, RepositoryClientEnvironment environment, Output output, ProgressDisplay options) throws OperationFailedException {
                try {
                    new RebaseCommand(environment).continueRebase(output.getListener());
                    RebaseJob.finishRebase(environment, output.getListener());
                } catch (OperationFailedException e) {
                    notifyFinished(false);
                    throw e;
                }
                notifyFinished(true);
                return true;
            }
        }, getTaskName());
    }

    @NotNull
    TaskName getTaskName() {
        return new TaskName(RebaseTexts.getRebaseName());
    }

    private void notifyFinished(boolean success) {
        if (callback != null) {
            callback.rebaseFinished(success);
        }
    }
}
