package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches of a selection, in selection order, and the journal entries selected with them.
 */
public final class BranchList implements Journal {
    public static final BranchList EMPTY = new BranchList(Collections.emptyList());

    private final List<GitBranchNode> branches;
    private final List<ConflictEntry> entries;

    public BranchList(@NotNull List branches) {
        this(branches, Collections.emptyList());
    }

    public BranchList(@NotNull List branches, @NotNull List entries) {
        this.branches = Collections.unmodifiableList(new ArrayList<GitBranchNode>(branches));
        this.entries = Collections.unmodifiableList(new ArrayList<ConflictEntry>(entries));
    }

    /**
     * The selected journal entries, in selection order.
     */
    @Override
    @NotNull
    public List<ConflictEntry> getEntries() {
        return entries;
    }

    /**
     * The entry when exactly one is selected, otherwise null.
     */
    @Nullable
    public ConflictEntry getEntry() {
        return entries.size() == 1 ? entries.get(0) : null;
    }

    @NotNull
    public List<GitBranchNode> getBranches() {
        return branches;
    }

    /**
     * The branch checked out as HEAD, null when none of the branches is.
     */
    @Nullable
    public GitBranchNode getHead() {
        for (GitBranchNode branch : branches) {
            if (branch.isHead()) {
                return branch;
            }
        }
        return null;
    }

    /**
     * The branch when exactly one is selected, otherwise null.
     */
    @Nullable
    public GitBranchNode getSelectedBranch() {
        return branches.size() == 1 ? branches.get(0) : null;
    }
}
