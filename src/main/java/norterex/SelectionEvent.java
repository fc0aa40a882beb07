/*
 * Holds three values fixed at construction and hands each back through a getter: a client config,
 * a commit id and an optional anchored point; nothing is computed or changed after that.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit was selected in a blame view.
 */
public final class SelectionEvent {
    @NotNull
    private final ClientConfig config;
    @NotNull
    private final CommitId commitId;
    /**
     * Null is accepted here, and getOrigin returns it unchanged, so readers must handle the case.
     */
    @Nullable
    private final AnchoredPoint origin;

    public SelectionEvent(@NotNull ClientConfig config, @NotNull CommitId commitId, @Nullable AnchoredPoint origin) {
        this.config = config;
        this.commitId = commitId;
        this.origin = origin;
    }

    @NotNull
    public ClientConfig getConfig() {
        return config;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /** The point the selecting view was showing. */
    @Nullable
    public AnchoredPoint getOrigin() {
        return origin;
    }
}
