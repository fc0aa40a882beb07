package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The binding of a Subversion path to the Git ref it is fetched into, as seen from a remote.
 */
public class RemoteBinding extends BranchBinding {
    public RemoteBinding(@NotNull String svnPath, @NotNull String gitRef) {
        super(svnPath, gitRef);
    }
}
