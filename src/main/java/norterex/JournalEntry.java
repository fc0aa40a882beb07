package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One commit recorded in a branch's journal: the commit, the remote it was fetched from (if any)
 * and the subtree of the repository it belongs to.
 */
public final class JournalEntry {
    @NotNull
    private final CommitId commitId;
    @NotNull
    private final RemoteRef remoteRef;
    @NotNull
    private final Location location;

    public JournalEntry(@NotNull CommitId commitId, @Nullable String remoteName, @NotNull RepoPath subtree) {
        this.commitId = commitId;
        this.remoteRef = new RemoteRef(remoteName);
        this.location = new Location(subtree);
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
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
