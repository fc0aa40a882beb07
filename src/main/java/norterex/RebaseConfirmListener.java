/*
 * Acts on the button pressed in the rebase confirmation. OK enqueues a direct rebase onto the
 * revision, with the task options attached to its task name. SECOND enqueues a repository job that
 * first resolves the revision to a commit. That job's result then either reports the missing
 * revision or starts the interactive rebase. Any other option does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The answer to "rebase HEAD to the selected revision": the first choice rebases at once, the
 * second one starts an interactive rebase from the revision.
 */
final class RebaseConfirmListener implements DialogResultHandler {
    @NotNull
    private final GitRevision revision;
    @NotNull
    private final FileNode node;
    @NotNull
    private final RepoView view;
    @NotNull
    private final DialogParent parent;
    @Nullable
    private final TaskOptions options;
    @NotNull
    private final ConfigManager config;

    RebaseConfirmListener(@NotNull GitRevision revision, @NotNull FileNode node, @NotNull RepoView view, @NotNull DialogParent parent,
                          @Nullable TaskOptions options, @NotNull ConfigManager config) {
        this.revision = revision;
        this.node = node;
        this.view = view;
        this.parent = parent;
        this.options = options;
        this.config = config;
    }

    @Override
    public void handleOption(int option) {
        if (option == ConfirmDialog.OK) {
            final TaskName taskName = new TaskName(RebaseTexts.getRebaseName());
            // Only this task name carries the options. The lookup job in startInteractive gets a
            // bare name and hands the options to startRebase instead.
            taskName.setOptions(options);
            view.getFileTree().enqueue(RebaseJob.createRebase(revision, false, node, view, parent), taskName);
        }
        else if (option == ConfirmDialog.SECOND) {
            startInteractive();
        }
    }

    /** The interactive rebase needs the commit the revision names, which is looked up first. */
    private void startInteractive() {
        view.getFileTree().enqueue(new RepositoryJob(node) {
            @Nullable
            @Override
            protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                     @NotNull ChangeNotifier listener, @NotNull ProgressDisplay commitOptions,
                                     @NotNull ProgressMonitor monitor) {
                // The revision is resolved when the queued job runs, so a revision removed since
                // the dialog opened yields null here.
                final CommitId commit = environment.getRepositoryHandle().resolveCommit(revision);
                if (commit == null) {
                    // The returned Result runs later with a dialog parent; only then is the
                    // message shown.
                    return dialogParent -> Dialogs.showMessage("sgRebaseRevisionNotFound", RebaseTexts.getRebaseName(),
                                                               "'" + revision.describe() + "' was not found.",
                                                               "The revision may have been removed meanwhile.", false, dialogParent);
                }
                // startRebase gets the resolved commit rather than the revision, and it ignores
                // the dialog parent it is given.
                return dialogParent -> RebaseUtil.startRebase(commit, node, view, config, options);
            }
        }, new TaskName(RebaseTexts.getRebaseName()));
    }
}
