package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The remote entries of a repository that its local branches can be synced with.
 */
final class RemoteBranches {

    private RemoteBranches() {
    }

    /**
     * None when the repository may not talk to remotes.
     */
    @NotNull
    static List<LocalBranchData> list(@NotNull RepositoryConfig config, boolean remoteEnabled) {
        if (!remoteEnabled) {
            return Collections.emptyList();
        }
        return RemoteSupport.findRemotes(config, false);
    }
}
