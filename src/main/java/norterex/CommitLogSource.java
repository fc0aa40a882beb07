package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A log source that is a commit; equal for the same commit id.
 */
public final class CommitLogSource extends LogSource {
    @NotNull
    final CommitId commitId;

    public CommitLogSource(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /**
     * The commit the source refers to.
     */
    @NotNull
    public CommitId getRef() {
        return commitId;
    }

    /**
     * The full commit id.
     */
    @NotNull
    public String getName() {
        return commitId.getFullId();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CommitLogSource && Objects.equals(commitId, ((CommitLogSource) obj).commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }

    @Override
    public String toString() {
        return commitId.getFullId();
    }
}
