package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the Subversion remote and the branch of it that something (e.g. the metadata of a
 * commit) belongs to.
 */
public interface RemoteSelector {

    /** The first of the remotes (each an {@link SvnRemoteSettings}) that matches, or null. */
    @Nullable
    SvnRemoteSettings findMatchingEntry(@NotNull Collection candidates);

    /** The branch of the remote that matches, or null. */
    @Nullable
    BranchBinding resolveBranch(@NotNull SvnRemoteSettings location);
}
