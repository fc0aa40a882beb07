/*
 * Adapts a GitBranchNode and its repository to the BranchItem interface, reading the node again on
 * each call. getBranch and getTracking build anonymous views whose counts come from the node's
 * ahead and behind counts, with a missing count read as 0. Path and kind are fixed for every item:
 * the repository root and unchanged.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch of a branches tree, as the branch the branch actions work on: its node, in the
 * repository the tree shows, with the upstream the node was built with.
 */
final class BranchNodeItem implements BranchItem {
    @NotNull
    private final GitBranchNode node;
    @NotNull
    private final FileNode repository;

    BranchNodeItem(@NotNull GitBranchNode node, @NotNull FileNode repository) {
        this.node = node;
        this.repository = repository;
    }

    @NotNull
    @Override
    public BranchInfo getBranch() {
        // The ahead count is read once and captured, so the returned info keeps this value even if
        // the node later reports another. In getCount, null becomes 0 and 3 stays 3.
        final Integer ahead = node.getAheadCount();
        return new BranchInfo() {
            @NotNull
            @Override
            public BookmarkRequest getName() {
                return new BookmarkRequest(node.getRef().getShortName());
            }

            @NotNull
            @Override
            public List getHeads() {
                // No heads are ever listed; callers get an empty immutable list.
                return Collections.emptyList();
            }

            @Override
            public int getCount() {
                return ahead != null ? ahead : 0;
            }

            @Nullable
            @Override
            public Boolean getInactiveState() {
                return Boolean.FALSE;
            }

            @Override
            public boolean isHidden() {
                return false;
            }
        };
    }

    @NotNull
    @Override
    public GitRef getRef() {
        return node.getRef();
    }

    @NotNull
    @Override
    public String getName() {
        return node.getRef().getShortName();
    }

    /**
     * The configured upstream; it has a state only while the upstream branch exists.
     */
    @Nullable
    @Override
    public TrackingInfo getTracking() {
        final GitRef tracked = node.getTrackedRef();
        // A tracked ref takes precedence over the configured one. With neither, the method returns
        // null rather than an empty TrackingInfo.
        final GitRef upstream = tracked != null ? tracked : node.getConfiguredRef();
        if (upstream == null) {
            return null;
        }
        final Integer ahead = node.getAheadCount();
        final Integer behind = node.getBehindCount();
        // Status is built only from the tracked ref, so a configured-only upstream gives a null
        // status. For example, tracked set, ahead null and behind 2 gives TrackingStatus(ref,
        // tracked, 0, 2).
        final TrackingStatus status = tracked != null
                                      ? new TrackingStatus(node.getRef(), tracked, ahead != null ? ahead : 0, behind != null ? behind : 0)
                                      : null;
        return new TrackingInfo() {
            @Override
            public boolean isEmpty() {
                return false;
            }

            @Nullable
            @Override
            public RepoPath getPath() {
                return null;
            }

            @NotNull
            @Override
            public GitRef getRef() {
                return upstream;
            }

            @Nullable
            @Override
            public TrackingStatus getTrackingStatus() {
                return status;
            }
        };
    }

    @NotNull
    @Override
    public FileNode getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        // Every item reports the repository root and unchanged index status, whatever the branch.
        return RepoPath.ROOT;
    }

    @NotNull
    @Override
    public IndexStatus getKind() {
        return IndexStatus.unchanged;
    }
}
