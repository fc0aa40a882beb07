package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Mercurial named branch as the refs tree shows it: the branch entry read by {@link DirState}
 * with its heads, and which of those heads are inactive (merged into another branch, so no
 * longer a head of the repository's graph).
 */
public final class HgNamedBranch implements BranchInfo {

    @NotNull
    private final BranchEntry entry;
    @NotNull
    private final Set inactiveHeads;

    public HgNamedBranch(@NotNull BranchEntry entry, @NotNull Set inactiveHeads) {
        this.entry = entry;
        this.inactiveHeads = Collections.unmodifiableSet(inactiveHeads);
    }

    @NotNull
    public BranchEntry getEntry() {
        return entry;
    }

    @Override
    @NotNull
    public BookmarkRequest getName() {
        return entry.getRevision();
    }

    @Override
    @NotNull
    public List getHeads() {
        return entry.getHeads();
    }

    /**
     * The commits the heads are ahead, added up.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (BranchHead head : (List<BranchHead>) entry.getHeads()) {
            count += head.getCount();
        }
        return count;
    }

    @Override
    @Nullable
    public Boolean getInactiveState() {
        final List heads = entry.getHeads();
        int inactive = 0;
        for (BranchHead head : (List<BranchHead>) heads) {
            if (inactiveHeads.contains(head.getCommitId())) {
                inactive++;
            }
        }
        return inactive == 0 ? Boolean.FALSE : inactive == heads.size() ? Boolean.TRUE : null;
    }

    /**
     * A branch only known from remote heads gets no node of its own.
     */
    @Override
    public boolean isHidden() {
        final List heads = entry.getHeads();
        if (heads.isEmpty()) {
            return false;
        }
        for (BranchHead head : (List<BranchHead>) heads) {
            if (!head.isRemote()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return entry.toString();
    }
}
