package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks whether an svn-remote can check out a single branch as it is.
 */
public final class RemoteLayoutCheck {

    private RemoteLayoutCheck() {
    }

    /**
     * True when the remote's layout already maps a single branch, so it needs no re-rooting.
     */
    public static boolean matches(@NotNull GitSvnRepository repository, @NotNull RemoteName remote) {
        SvnRemoteSettings settings = repository.getRemoteConfig().getExistingRemote(remote);
        return settings.getRefSpec().isSingleBranchLayout();
    }
}
