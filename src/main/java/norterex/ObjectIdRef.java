package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Refers to the commit information a log node was built from.
 */
public final class ObjectIdRef {

    @NotNull
    private final GitCommitInfo commit;

    public ObjectIdRef(@NotNull GitCommitInfo commit) {
        this.commit = commit;
    }

    @NotNull
    public GitCommitInfo get() {
        return commit;
    }

    @Override
    public String toString() {
        return String.valueOf(commit);
    }
}
