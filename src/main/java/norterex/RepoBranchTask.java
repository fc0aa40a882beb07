/*
 * Background job that switches off the warning for one branch in a repository's git configuration
 * and then clears the dismissed flag on the notice it was given.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class RepoBranchTask extends AbstractJob {
    final Path repoPath;
    final String branchName;
    final ReminderAction callback;
    final RepositoryMonitor context;

    RepoBranchTask(RepositoryMonitor context, Path repoPath, String branchName, ReminderAction callback) {
        this.context = context;
        this.repoPath = repoPath;
        this.branchName = branchName;
        this.callback = callback;
    }

    @Override
    protected Result execute(@NotNull ProgressDisplay parameters, @NotNull ProgressMonitor monitor) {
        // The try-with-resources closes the client environment once the config is saved and before
        // the callback runs; an exception from open or save skips the callback entirely.
        try (RepositoryClientEnvironment csEnv = this.context.gitContext.createClientEnvironment(new ClientConfig(this.repoPath))) {
            GitConfig config = GitConfig.open(this.repoPath, csEnv.getGitExecutableHolder().getConfig());
            config.setWarning(this.branchName, false);
            config.save();
        }

        this.callback.setDismissed(false);

        // The job always returns null as its result.
        return null;
    }
}
