/*
 * Commits changes in each repository source the operation runs for. runForRepository stages the
 * include paths that belong to that source's repository, commits with the message rendered by the
 * template, writes the sign-off choice into the repository config and then runs the optional
 * post-commit hook. Progress is reported in one part per step. The two factories fix the
 * repository set and the flags, and only the single-repository one can carry include paths or
 * stage all. Change listeners are notified after every attempt, whether it succeeds or fails.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitCommitOperation extends CommitOperationBase {
    /**
     * Renders the commit message and, after the commit, creates the result returned to the caller.
     */
    private final MessageTemplate mode;
    private final boolean stageAll;
    /**
     * Raw collection of DataSource entries, possibly from several repositories; each run picks
     * only those of its own repository.
     */
    private final Collection pathsToInclude;
    private final boolean amend;
    private final boolean signOff;
    private final boolean noVerify;
    private final PostCommitHook postCommitHook;

    public static GitCommitOperation createForEntry(
            final RootedRepository repo,
            final MessageTemplate mode,
            final Collection pathsToInclude,
            final boolean amend,
            final boolean stage,
            final boolean signOff,
            final boolean noVerify,
            @Nullable final PostCommitHook postCommitHook) {
        // Single repository variant; stage controls whether all tracked changes are committed.
        return new GitCommitOperation(Collections.singleton(repo), mode, pathsToInclude, amend, stage, signOff, noVerify, postCommitHook);
    }

    public static GitCommitOperation createForEntries(final Set repositories, final MessageTemplate options, final boolean amend, final boolean signOff, final boolean noVerify, @Nullable final PostCommitHook postCommitHook) {
        // Multi-repository variant never includes extra paths and never stages all.
        return new GitCommitOperation(repositories, options, Collections.emptyList(), amend, false, signOff, noVerify, postCommitHook);
    }

    /**
     * Reads the current value first, so calling this with an unchanged choice writes no file; only
     * OperationFailedException is caught, and any other exception propagates.
     */
    public static void setSignOff(@NotNull final LocalGitRepository repository, final boolean signOff) {
        try {
            final GitConfig config = GitConfig.open(repository.getDirectory(), repository.getFileSystem());
            // Config is only written when the stored value differs, avoiding needless saves.
            if (config.getBoolean(ConfigKey.SIGN_OFF) == signOff) {
                return;
            }
            config.setBoolean(ConfigKey.SIGN_OFF, signOff, false);
            config.save();
        } catch (final OperationFailedException e) {
            // Failure to persist the preference is logged and does not fail the commit.
            LoggerRegistry.getLogger("commit").warn("Failed to write signOff state", e);
        }
    }

    private GitCommitOperation(final Set repositoryIds,
                             final MessageTemplate mode,
                             final Collection pathsToInclude,
                             final boolean amend,
                             final boolean stageAll,
                             final boolean signOff,
                             final boolean noVerify,
                             @Nullable final PostCommitHook postCommitHook) {
        super(repositoryIds, false);

        this.mode = mode;
        this.pathsToInclude = pathsToInclude;
        this.amend = amend;
        this.stageAll = stageAll;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.postCommitHook = postCommitHook;
    }

    @Override
    @Nullable
    protected Result runForRepository(@NotNull final DataSource source, @NotNull final RepositoryClientEnvironment environment, @NotNull final Output output, @NotNull final OperationChangeListener listener, @NotNull final ProgressDisplay options, @NotNull final ProgressMonitor monitor)
            throws OperationFailedException {
        log.debug("Commit " + source + " (amend=" + amend + ";sign-off=" + signOff + ";no-verify=" + noVerify + ";pathsToInclude=" + pathsToInclude + ")");

        // One progress part for the commit, plus one for the hook. Example: with a hook stepCount
        // is 2, so the commit reports into part 0 of 2 and the hook into part 1 of 2; without a
        // hook the commit gets the whole display.
        int stepCount = 1;
        if (postCommitHook != null) {
            stepCount++;
        }

        int step = 0;

        final List paths = new ArrayList<>();
        // Only include-paths belonging to this repository are staged for it.
        for (final DataSource ds : (Collection<DataSource>) pathsToInclude) {
            // Repositories are compared by identity, so an entry only matches when it holds the
            // very same repository object as the source.
            if (source.getRepository() == ds.getRepository()) {
                paths.add(ds.getPath());
            }
        }

        try {
            final CommandListener notifier = output.getMode();
            if (paths.size() > 0) {
                // Staging progress is not reported; only the commit and hook count as steps.
                environment.newAddCommand().stage(paths, true, true, notifier, ProgressDisplay.DEFAULT);
            }
            // amend is used both to render the message and as commit flags; stageAll is only true
            // when the single-repository factory was called with stage set.
            environment.newCommitCommand().commit(mode.render(environment, amend), amend, stageAll, amend, signOff, noVerify, null, notifier, ProgressSplitter.part(options, step, stepCount));
            // Runs only after the commit has returned, so a failed commit leaves the stored
            // sign-off preference unchanged.
            setSignOff(environment.getRepositoryHandle(), signOff);
            // The result is created before the hook runs; if the hook throws, the result is lost
            // and the exception propagates after the listeners are notified.
            final Result result = mode.createAction(environment);
            step++;
            if (postCommitHook != null) {
                postCommitHook.run(environment, output, ProgressSplitter.part(options, step, stepCount), monitor);
            }
            return result;
        } finally {
            // Listeners learn of the change even when staging, commit or hook throws.
            listener.notifyChanged(source, ChangeKind.COMMIT, false);
        }
    }
}
