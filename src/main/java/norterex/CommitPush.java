package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The push of "Commit & Push": right after the commit it pushes the current branch of the
 * repository to the remote of the push spec, else to the remote of the branch's upstream, else to
 * the default push remote or origin. Afterwards the result the push prompt asked for is shown.
 */
final class CommitPush implements PostCommitHook {
    @NotNull
    private final RepositoryHandle repository;
    @NotNull
    private final PushSpec spec;
    private final boolean force;
    @NotNull
    private final DialogParent parent;
    @Nullable
    private Result result;
    @Nullable
    private CommitWorkflow commitWorkflow;

    CommitPush(@NotNull RepositoryHandle repository, @NotNull PushSpec spec, boolean force, @NotNull DialogParent parent) {
        this.repository = repository;
        this.spec = spec;
        this.force = force;
        this.parent = parent;
    }

    /** What to show on the UI thread once the push is done, null for nothing. */
    void setResult(@Nullable Result result) {
        this.result = result;
    }

    /** The issue tracker steps of the commit that the push follows. */
    void setCommitWorkflow(@Nullable CommitWorkflow commitWorkflow) {
        this.commitWorkflow = commitWorkflow;
    }

    @Nullable
    CommitWorkflow getCommitWorkflow() {
        return commitWorkflow;
    }

    @NotNull
    RepositoryHandle getRepository() {
        return repository;
    }

    @Override
    public void run(@NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull CommitOptions2 options,
                    @NotNull ProgressMonitor monitor) throws GitException2 {
        final Repository2 repo = environment.getRepositoryHandle();
        final RefName3 branch = repo.getCurrentBranch();
        if (branch == null) {
            throw new GitException2("HEAD is detached, so there is no branch to push.");
        }

        final String remote = spec.getRemote() != null ? spec.getRemote() : findRemote(branch, environment);
        if (remote == null) {
            throw new GitException2("No remote to push '" + branch.getBranchName() + "' to.");
        }

        environment.newPushCommand().push(() -> remote, Collections.singletonList(branch.getName()),
                                          force ? PushMode.overwrite : PushMode.off, false, spec.isPushTags(), null,
                                          output.getMode(), options);

        final Result shown = result;
        if (shown != null) {
            ResourceManager.runAsync(() -> shown.runInEdt(parent));
        }
    }

    /** The remote of the branch's upstream, else the default push remote, else origin. */
    @Nullable
    private static String findRemote(@NotNull RefName3 branch, @NotNull RepositoryClientEnvironment environment) {
        final RepositoryConfig config = RepositoryConfig.loadFromRepository(environment.getRepositoryHandle(), environment.getConnection());
        final RefName3 upstream = config.getUpstreamOf(branch);
        final RefName2 upstreamRemote = upstream != null ? upstream.getRemote() : null;
        if (upstreamRemote != null) {
            return upstreamRemote.getName();
        }
        final ExcludedRef pushRemote = config.getDefaultPushRemote() != null ? config.getDefaultPushRemote() : config.getOriginRemote();
        return pushRemote != null ? pushRemote.getName() : null;
    }
}
