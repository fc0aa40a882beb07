package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the svn-remote configuration of a Git-SVN repository back to its config files.
 */
public final class ConfigOperation extends AbstractOperation {

    public ConfigOperation(@NotNull GitSvnRepository repo) {
        super(repo);
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        monitor.checkCancelled();
        repo.getRemoteConfig().saveAll(repo, repo.getGitConfig(), repo.getMetadata());
    }
}
