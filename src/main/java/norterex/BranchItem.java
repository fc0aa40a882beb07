package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch selected in a branches list or tree, with what it tracks.
 */
public interface BranchItem {
    @NotNull
    BranchInfo getBranch();

    @NotNull
    RefName3 getRef();

    @NotNull
    String getName();

    /**
     * The branch it tracks; null or empty without one.
     */
    @Nullable
    TrackingInfo getTracking();

    @NotNull
    FileNode getRepository();

    @NotNull
    RepoPath getPath();

    @NotNull
    IndexStatus getKind();
}
