package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class BranchHeadRef implements ActionItem
  {
    private final BookmarkRequest branch;
    private final CommitId        parent;

    public BranchHeadRef(@NotNull BookmarkRequest branch, @NotNull CommitId parent) {
      this.branch = branch;
      this.parent = parent;
    }

    @Override
    public String getName() {
      return branch.getName();
    }

    @Override
    public String getUri() {
      return "branch-head://" + branch.getName();
    }

    @Override
    public String toString() {
      return getUri();
    }

    @Override
    public final boolean equals(Object other) {
      if (other == null || other.getClass() != getClass())
        return false;
      BranchHeadRef that = (BranchHeadRef) other;
      return Objects.equals(branch, that.branch) && Objects.equals(parent, that.parent);
    }

    @Override
    public final int hashCode() {
      // XOR of both hashes; equal refs have equal fields and so get equal hashes.
      return branch.hashCode() ^ parent.hashCode();
    }

    @NotNull
    public CommitId getParent() {
      return parent;
    }
  }
