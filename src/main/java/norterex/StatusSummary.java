/*
 * An immutable summary of a branch selection, read through getters. The lists are kept as passed,
 * so changes the caller makes to them later show through the getters.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a branch selection holds: whether it has branches and local branches, its remote branches
 * and tags, and the selected HEAD branch if any.
 */
public final class StatusSummary {
    /**
     * Shared instance for an empty selection: no branches, no local branches, immutable empty
     * lists and no HEAD branch.
     */
    public static final StatusSummary EMPTY = new StatusSummary(false, false, Collections.emptyList(), Collections.emptyList(), null);

    private final boolean hasBranches;
    private final boolean hasLocalBranches;
    private final List remoteBranches;
    private final List tags;
    /**
     * Null when the selection has no HEAD branch; callers must check before use.
     */
    @Nullable
    private final GitBranchNode head;

    /**
     * Both flags are taken as given and are not derived from the lists, so callers keep them
     * consistent.
     */
    public StatusSummary(boolean hasBranches, boolean hasLocalBranches, @NotNull List remoteBranches, @NotNull List tags,
                         @Nullable GitBranchNode head) {
        this.hasBranches = hasBranches;
        this.hasLocalBranches = hasLocalBranches;
        this.remoteBranches = remoteBranches;
        this.tags = tags;
        this.head = head;
    }

    public boolean hasBranches() {
        return hasBranches;
    }

    public boolean hasLocalBranches() {
        return hasLocalBranches;
    }

    @NotNull
    public List getRemoteBranches() {
        return remoteBranches;
    }

    @NotNull
    public List getTags() {
        return tags;
    }

    @Nullable
    public GitBranchNode getHead() {
        return head;
    }
}
