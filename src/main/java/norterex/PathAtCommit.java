/*
 * Pairs a repository path with a commit ID in two final fields. equals requires both parts to
 * match, and hashCode XORs their hashes, so equal pairs give equal hashes. Neither part is checked
 * for null beyond the annotations.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PathAtCommit {
    private final CommitId commitId;
    private final RepoPath ref;

    public PathAtCommit(@NotNull CommitId commitId, @NotNull RepoPath ref) {
        this.commitId = commitId;
        this.ref = ref;
    }

    public boolean equals(Object object) {
        // Only an object whose runtime class is exactly PathAtCommit can be equal to this one.
        if (object != null && object.getClass() == PathAtCommit.class) {
            PathAtCommit commitRef2 = (PathAtCommit)object;
            return this.commitId.equals(commitRef2.commitId) && this.ref.equals(commitRef2.ref);
        }
        return false;
    }

    public int hashCode() {
        return this.commitId.hashCode() ^ this.ref.hashCode();
    }

    public String toString() {
        // Formats the path, then "@", then the commit ID's own string form.
        return this.ref + "@" + this.commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return this.commitId;
    }

    @NotNull
    public RepoPath getRef() {
        return this.ref;
    }
}
