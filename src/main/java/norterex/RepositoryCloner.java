/*
 * Prepares a git-svn clone of a Subversion location into a target directory. It opens a client
 * environment on the target, then builds file operations and a repository wrapper. It sets up a
 * tree operation for the location URL and a history-walk clone operation. The branch binding is
 * the remote that matches localNode's URL, or the layout's trunk when none matches. Fetch options
 * get a local branch name for non-root bindings, and a target revision with tag following when a
 * limit is given. The repository is closed, the wrapper refreshed and the environment closed in
 * nested finally blocks, in that order, and CommitWalkException is translated by ErrorTranslator.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryCloner {
    /**
     * Read once at class initialization, so later changes to the setting do not affect operations
     * created afterwards.
     */
    public static final int repackFileCountThreshold = Settings.getInt("svn.clone.repackFileCountThreshold", 0, Integer.MAX_VALUE, 0);

    private final ClientEnvironmentFactory environmentFactory;

    /**
     * Mutates the given operation and returns it, so it can wrap construction inline as at the
     * history-walk call.
     */
    public static CloneOperation applyCloneDefaults(CloneOperation operation) {
        operation.setDefaults(CloneHelper.defaults());
        operation.setRepackFileCountThreshold(repackFileCountThreshold);
        return operation;
    }

    /**
     * A null factory raises IllegalArgumentException before any field is set.
     */
    public RepositoryCloner(@NotNull ClientEnvironmentFactory environmentFactory) {
        if (environmentFactory == null) {
            failNotNull(0);
        }
        this.environmentFactory = environmentFactory;
    }

    public void cloneRepository(@NotNull LogRange location,
                                @NotNull LogRange localNode,
                                @Nullable Long revisionLimit,
                                @NotNull SvnBranchLayout layout,
                                Path target,
                                boolean noHardlinks,
                                @NotNull CommandListener commandListener,
                                ProgressDisplay progressListener,
                                ProgressMonitor monitor) throws OperationFailedException {
        if (location == null) {
            failNotNull(1);
        }
        if (localNode == null) {
            failNotNull(2);
        }
        if (layout == null) {
            failNotNull(3);
        }
        if (commandListener == null) {
            failNotNull(4);
        }
        // monitor has no null check, so a null monitor fails here before any repository work
        // starts.
        monitor.setIndeterminate(true);
        // The checkout takes the newest snapshot; the remote records that the rest of the history
        // is fetched in the background.
        GitSvnRepository.setProgressText(DetachedState.DETACHED_FETCH.toString());
        try {
            // The environment is closed only after the inner finally blocks have closed the
            // repository and refreshed the wrapper.
            try (RepositoryClientEnvironment environment = environmentFactory.createClientEnvironment(new ClientConfig(target))) {
                SvnFileOperations fileOperations = CloneHelper.createFileOperations(environment, commandListener, progressListener);
                RepositoryWrapper wrapper = CloneHelper.openWrapper(target.toFile(), environment.getConfig().getDirectory(), environment.newSvnCommands().getAuthCallback(), fileOperations, false);
                try {
                    TreeOperation tree = wrapper.newTreeOperation(location.getUrl(), layout,
                            RemoteName.DEFAULT,
                            new EolSettings(CloneHelper.eolStyle, CloneHelper.autoCrlf, CloneHelper.safeCrlf, CloneHelper.ignoreEol, CloneHelper.textAttributes));
                    // The tree operation reports to the default display and cannot be cancelled,
                    // unlike the clone listener set below.
                    tree.setEventListener(new CloneEventListener(ProgressDisplay.DEFAULT, ProgressMonitor.NONE, TransferredBytesListener.NONE));

                    GitSvnRepository repository = GitSvnRepository.open(target.toFile(), SvnAuthCallback.DEFAULT, fileOperations);
                    try {
                        LocationEntry entry = repository.findRemoteForPath(localNode.getUrl());
                        BranchBinding binding;
                        // A location with no matching remote falls back to the layout's trunk
                        // binding.
                        if (entry != null) {
                            binding = entry.getBinding();
                        } else {
                            binding = layout.getTrunk();
                        }
                        // applyCloneDefaults runs before the options are read, so the branch and
                        // revision settings below are applied on top of the defaults.
                        CloneOperation clone = applyCloneDefaults(wrapper.newHistoryWalk(
                                binding,
                                -1L,
                                RemoteName.DEFAULT,
                                noHardlinks,
                                true,
                                true));
                        FetchOptions options = clone.getContext().getOptions();
                        // A null binding or an empty Subversion path keeps the default local
                        // branch. Example: for "branches/feature", the local branch becomes
                        // layout.getBranchNameForRef("branches/feature").
                        if (binding != null && binding.getSvnPath().length() > 0) {
                            options.setLocalBranch(Branch.branch(layout.getBranchNameForRef(binding.getSvnPath())));
                            options.setBranchBinding(binding);
                        }
                        // With a null limit, no target revision is set and tag following keeps its
                        // default.
                        if (revisionLimit != null) {
                            options.setTargetRevision(revisionLimit.longValue());
                            options.setFollowTags(true);
                        }
                        // Uses the caller's display and monitor, so cancelling the monitor reaches
                        // the clone through checkCancelled.
                        clone.setEventListener(new CloneEventListener(progressListener, monitor, TransferredBytesListener.NONE));
                    } finally {
                        repository.close();
                    }
                } finally {
                    wrapper.refresh();
                }
            }
        } catch (CommitWalkException exception) {
            // Only CommitWalkException is translated; OperationFailedException from the calls
            // above propagates as declared.
            throw ErrorTranslator.translate(exception);
        }
    }

    /**
     * Formats the argument label chosen by the switch on i into an IllegalArgumentException; any
     * index not listed gets label "0".
     */
    private static void failNotNull(int i) {
        String msg = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[]{null};
        switch (i) {
            default:
                args[0] = "0";
                break;
            case 2:
                args[0] = "1";
                break;
            case 3:
                args[0] = "3";
                break;
            case 4:
                args[0] = "6";
                break;
        }
        msg = String.format(msg, args);
        throw new IllegalArgumentException(msg);
    }
}
