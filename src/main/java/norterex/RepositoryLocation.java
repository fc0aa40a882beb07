package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where a clone comes from: a local file, or a pair of SVN locations with their branch layout.
 */
public interface RepositoryLocation {

    @Nullable
    RemoteUri getLocalFile();

    @Nullable
    LogRange getLeftRef();

    @Nullable
    LogRange getRightRef();

    @Nullable
    SvnBranchLayout getRefSpec();

    /** The id of the log the location was taken from, null if none. */
    @Nullable
    Long getId();
}
