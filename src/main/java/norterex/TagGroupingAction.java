/*
 * Offers the tag grouping editor for the repository root of the selected commit. processEntry
 * stores that root in current and registers this object with the editor. addRunner loads the
 * configuration and apply saves it. Each of them schedules a job that opens the Git repository of
 * the stored root, runs its step, and shows any non-null Result on the display thread.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configure Tag Grouping: edits the patterns that group the tags of the repository and saves them
 * in its config.
 */
public final class TagGroupingAction extends AbstractCommitAction implements ConfigRegistrar {
    @NotNull
    private final CommitGraphViewer nodeCache;
    @NotNull
    private final RepoView repoView;
    /** The repository whose tag grouping is edited. */
    @Nullable
    private FileNode current;

    public TagGroupingAction(@NotNull LogWindowSelectionModel commit, @NotNull CommitGraphViewer nodeCache, @NotNull RepoView repoView) {
        super(commit);
        this.nodeCache = nodeCache;
        this.repoView = repoView;
        setText("Configure Tag Grouping...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return ((LogWindowSelectionModel) selection).getRootNode(false) != null;
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        // The cast to LogWindowSelectionModel throws a ClassCastException for any other kind of
        // selection.
        return isAcceptable((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final FileNode root = ((LogWindowSelectionModel) selection).getRootNode(false);
        if (root != null) {
            // current is set before register so that the editor's later addRunner and apply calls
            // find this root.
            current = root;
            TagGroupingEditor.register(this, "Tags of '" + root.getName() + "' matching a group pattern are shown together.");
        }
    }

    /**
     * Loads the configuration in the background; the runner's result, e.g. the editor, is shown
     * in the window afterwards.
     */
    @Override
    public void addRunner(@NotNull ConfigRunner runner) {
        // current is read once into a local, so the scheduled job keeps this root even if a later
        // selection replaces current before the job runs.
        final FileNode root = current;
        if (root == null) {
            return;
        }
        // The runner gets ProgressMonitor.NONE and therefore reports no progress of its own.
        ActionWrapper.schedule(repoView, root, "Configure Tag Grouping", ChangeKind.NONE, (environment, listener, options) ->
                show(withRepository(root, repository -> runner.run(repository, ProgressMonitor.NONE))));
    }

    @Override
    public void apply(@NotNull ConfigApplier applier, @NotNull String groupingDescription, @NotNull TagGroupConfig newConfig) {
        // This is the same snapshot of current as in addRunner, so saving goes to the root that
        // was captured when the call was made.
        final FileNode root = current;
        if (root == null) {
            return;
        }
        ActionWrapper.schedule(repoView, root, "Configure Tag Grouping", ChangeKind.ALL, (environment, listener, options) ->
                show(withRepository(root, repository -> applier.run(repository, newConfig, groupingDescription))));
    }

    private void show(Result result) {
        // A null result shows nothing. Otherwise it is handed to asyncExec, so it runs on the SWT
        // display thread with the view's dialog parent rather than on the job's thread.
        if (result != null) {
            repoView.getDisplay().asyncExec(() -> result.runInEdt(repoView.getDialogParent()));
        }
    }

    private interface RepositoryStep {
        Result run(@NotNull GitRepository repository);
    }

    private static Result withRepository(@NotNull FileNode root, @NotNull RepositoryStep step) throws OperationFailedException {
        // findGitDir searches upward from the root's path for the Git directory, and
        // try-with-resources closes the repository after the step, even when the step throws.
        try (GitRepository repository = new GitRepository(new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build())) {
            return step.run(repository);
        } catch (IOException e) {
            // A failure to open the repository surfaces as an OperationFailedException that
            // carries the IOException's message and cause.
            throw new OperationFailedException(e.getMessage(), e);
        }
    }
}
