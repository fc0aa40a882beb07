package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A point on a branch: the commit reached by skipping revision commits from the branch's tip.
 */
public final class BranchPoint {
    private final Branch branch;
    private final int revision;

    public BranchPoint(@NotNull Branch branch, int revision) {
        this.branch = branch;
        this.revision = revision;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    /** The number of commits skipped from the branch's tip. */
    public int getRevision() {
        return revision;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BranchPoint)) {
            return false;
        }
        final BranchPoint other = (BranchPoint) obj;
        return revision == other.revision && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        return branch.hashCode() * 31 + revision;
    }

    @Override
    public String toString() {
        return branch + "~" + revision;
    }
}
