package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the commits of local branches to their SVN branches.
 */
public interface Transport {

    /** A push of the branch, set up to run. */
    @NotNull
    RemotePush createPush(@NotNull Branch branch);
}
