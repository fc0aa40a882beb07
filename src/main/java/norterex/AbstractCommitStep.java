package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the staged changes of a repository and hands them to applyResult through the runner,
 * which first makes sure the repository configuration allows a commit.
 */
abstract class AbstractCommitStep extends StagedChangesTask {
    final OperationRunner runner;
    private GitConfigSource config;

    AbstractCommitStep(@NotNull RepoRef repo, @NotNull OperationRunner runner, @NotNull ScanSettings settings) {
        super(repo.getRepository(), settings);
        this.runner = runner;
    }

    protected abstract void applyResult(@NotNull ChangeSet changes);

    @Override
    protected void doCollect(@NotNull RepositoryClientEnvironment env, @NotNull ProgressMonitor monitor, @NotNull ProgressMonitor context) throws OperationFailedException {
        super.doCollect(env, monitor, context);
        LocalGitRepository repo = env.getRepositoryHandle();
        config = GitConfig.open(repo.getDirectory(), repo.getFileSystem());
    }

    @Override
    protected void applyChanges(@NotNull ChangeSet changes, DialogParent dialog) {
        runner.run(config, dialog, () -> applyResult(changes));
    }
}
