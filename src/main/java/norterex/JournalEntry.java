package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One commit recorded in a branch's journal: the commit, the remote it was fetched from (if any)
 * and the subtree of the repository it belongs to, with its merge state.
 */
public final class JournalEntry implements ConflictEntry {
    @NotNull
    private final CommitId commitId;
    @NotNull
    private final RemoteRef remoteRef;
    @NotNull
    private final Location location;
    @Nullable
    private final BranchStatus status;
    private final boolean resolved;
    @NotNull
    private final List<RefTriple> refTriples;

    public JournalEntry(@NotNull CommitId commitId, @Nullable String remoteName, @NotNull RepoPath subtree,
                        @Nullable BranchStatus status, boolean resolved, @NotNull List<RefTriple> refTriples) {
        this.commitId = commitId;
        this.remoteRef = new RemoteRef(remoteName);
        this.location = new Location(subtree);
        this.status = status;
        this.resolved = resolved;
        this.refTriples = Collections.unmodifiableList(new ArrayList<>(refTriples));
    }

    @Override
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    @Nullable
    public BranchStatus getStatus() {
        return status;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    @NotNull
    public List<RefTriple> getRefTriples() {
        return refTriples;
    }

    @NotNull
    public RemoteRef getRemoteRef() {
        return remoteRef;
    }

    @NotNull
    public Location getLocation() {
        return location;
    }

    /** The remote a journal commit came from. */
    public static final class RemoteRef {
        @Nullable
        private final String remoteName;

        RemoteRef(@Nullable String remoteName) {
            this.remoteName = remoteName;
        }

        /** Null for a commit that exists only locally. */
        @Nullable
        public String getRemoteName() {
            return remoteName;
        }
    }

    /** Where in the repository a journal commit applies. */
    public static final class Location {
        @NotNull
        private final RepoPath subtree;

        Location(@NotNull RepoPath subtree) {
            this.subtree = subtree;
        }

        /**
         * @param subtree true for the subtree the commit belongs to, false for the repository root
         */
        @NotNull
        public RepoPath getPath(boolean subtree) {
            return subtree ? this.subtree : RepoPath.ROOT;
        }
    }
}
