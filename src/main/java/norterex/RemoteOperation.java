package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that every svn-remote of a Git-SVN repository still points at the SVN repository it was
 * cloned from (same repository UUID).
 */
public final class RemoteOperation extends AbstractOperation {

    public RemoteOperation(@NotNull GitSvnRepository repo) {
        super(repo);
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        for (Object remote : repo.getRemoteConfig().getRemotes()) {
            monitor.checkCancelled();
            repo.createRemoteContext((SvnRemoteSettings) remote).verifyUuid();
        }
    }
}
