package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Refers to the commit information a log node was built from.
 */
public final class ObjectIdRef {

    @NotNull
    private final CommitInfo3 commit;

    public ObjectIdRef(@NotNull CommitInfo3 commit) {
        this.commit = commit;
    }

    @NotNull
    public CommitInfo3 get() {
        return commit;
    }

    @Override
    public String toString() {
        return String.valueOf(commit);
    }
}
