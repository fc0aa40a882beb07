package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out what a checkout resolution chose: a ref, a branch to create or reset at a
 * revision, or a detached revision. Afterwards the hook, if any, runs.
 */
public final class CheckoutTargetCommand implements Operation<ClientEnvironmentFactory> {

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final CheckoutTarget target;
    @NotNull
    final StashHolder progressContext;
    @NotNull
    final DialogParent window;
    @Nullable
    private final PostCheckoutHook hook;

    public CheckoutTargetCommand(@NotNull RootedRepository repository, @NotNull CheckoutTarget target, @NotNull StashHolder progressContext,
                                 @NotNull RepoContext lockSource, @NotNull DialogParent window, @Nullable PostCheckoutHook hook) {
        this.repository = repository;
        this.target = target;
        this.progressContext = progressContext;
        this.window = window;
        this.hook = hook;
    }

    /** The name the command's task is shown with; its dialogs go to the parent of the settings. */
    @NotNull
    public static TaskName createTaskName(@NotNull String title, @NotNull ActionSettings settings) {
        return new TaskName(title).setAction(settings.getDialogParent());
    }

    /**
     * Checks out the revision in the environment's working tree:
     * <ul>
     * <li>with createBranch set, the branch is created at the revision, or reset to it if it
     * exists (tracking the revision if that is a remote branch);</li>
     * <li>with detached set, HEAD is detached at the revision;</li>
     * <li>else the revision is checked out as it is: a local branch becomes the current branch.</li>
     * </ul>
     * The listener is told of the change of the target, also when the checkout failed.
     */
    public static void performCheckout(@NotNull GitRevision revision, boolean createBranch, @Nullable GitRef branch, boolean detached,
                                       @NotNull DataSource target, @NotNull RepositoryClientEnvironment environment,
                                       @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull String title,
                                       @NotNull StashHolder stashes, @Nullable LogChooserContext chooser,
                                       @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor,
                                       @NotNull DialogParent window) throws OperationFailedException {
        options.setText(title + " " + revision.describe());
        final List<String> args = new ArrayList<>();
        if (createBranch && branch != null) {
            args.add("-B");
            args.add(branch.getBranchName());
            if (revision instanceof GitRef && ((GitRef) revision).isRemoteBranch(true)) {
                args.add("--track");
            }
            args.add(revision.getFullName());
        } else if (detached) {
            args.add("--detach");
            args.add(revision.getFullName());
        } else if (revision instanceof GitRef && ((GitRef) revision).isBranch()) {
            args.add(((GitRef) revision).getBranchName());
        } else {
            args.add(revision.getFullName());
        }
        args.add("--");
        boolean success = false;
        try {
            ActionWrapper.runGit(environment, output.getMode(), "checkout", args);
            success = true;
        } finally {
            listener.notifyChanged(target, ChangeKind.ALL, success);
        }
    }

    @NotNull
    @Override
    public Set getRepositoryNames() {
        return Collections.singleton(repository.getPath());
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                          @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
            performCheckout(target.getRevision(), target.isCreateBranch(), target.getBranch(), target.isDetached(),
                            new DataSourceImpl(repository, RepoPath.ROOT), environment, output, listener, "Checking out",
                            progressContext, null, options, monitor, window);
            return hook != null ? hook.postCheckout(target.getRevision(), environment) : null;
        }
    }
}
