package norterex;

import java.util.Objects;

/**
 * Action target for a branch, identified by the branch alone.
 */
public class BranchRef implements ActionItem
  {
    private final BookmarkRequest branch;

    public BranchRef(BookmarkRequest branch) {
      this.branch = branch;
    }

    @Override
    public String getName() {
      return branch.getName();
    }

    @Override
    public String getUri() {
      return "branch://" + branch.getName();
    }

    @Override
    public String toString() {
      return getUri();
    }

    @Override
    public final boolean equals(Object other) {
      // Exact class match keeps subclasses from being equal to this class.
      if (other == null || other.getClass() != getClass())
        return false;
      BranchRef that = (BranchRef) other;
      return Objects.equals(branch, that.branch);
    }

    @Override
    public final int hashCode() {
      // Throws when branch is null, though equals accepts a null branch.
      return branch.hashCode();
    }

    public final BookmarkRequest getBranch() {
      return branch;
    }
  }
