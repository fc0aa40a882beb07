/*
 * Wraps a commit ID as a graph node key; equality, hash and text all come from the commit ID.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a node of a log graph by its commit.
 */
public final class NodeId {

    @NotNull
    private final CommitId commitId;

    public NodeId(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public boolean equals(Object obj) {
        // Null or any other type is unequal, because instanceof is false for both.
        return obj instanceof NodeId && commitId.equals(((NodeId) obj).commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }

    @Override
    public String toString() {
        return commitId.toString();
    }
}
