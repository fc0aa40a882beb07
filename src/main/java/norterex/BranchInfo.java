package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Mercurial named branch with its heads.
 */
public interface BranchInfo {

    @NotNull
    BookmarkRequest getName();

    /** The name of the branch as a revision name. */
    @NotNull
    default BookmarkRequest getRef() {
        return getName();
    }

    /** The heads of the branch, each a {@link BranchHead}. */
    @NotNull
    List getHeads();

    /** The number of commits the branch is ahead, 0 if none. */
    int getCount();

    /** Whether the branch is inactive: TRUE for all heads, FALSE for none, null for some. */
    @Nullable
    Boolean getInactiveState();

    /** Whether the branch is hidden from the refs tree. */
    boolean isHidden();

    /** The commit of the newest open head, else of the first head; null without heads. */
    @Nullable
    default CommitId getHead() {
        BranchHead first = null;
        BranchHead newestOpen = null;
        for (BranchHead head : (List<BranchHead>) getHeads()) {
            if (first == null) {
                first = head;
            }
            if (!head.isClosed() && (newestOpen == null || head.getRevision() > newestOpen.getRevision())) {
                newestOpen = head;
            }
        }
        final BranchHead head = newestOpen != null ? newestOpen : first;
        return head != null ? head.getCommitId() : null;
    }

    /** Whether the branch is closed: TRUE when all heads are, FALSE when none is, null for some. */
    @Nullable
    default Boolean getClosedState() {
        int closed = 0;
        final List heads = getHeads();
        for (BranchHead head : (List<BranchHead>) heads) {
            if (head.isClosed()) {
                closed++;
            }
        }
        return closed == 0 ? Boolean.FALSE : closed == heads.size() ? Boolean.TRUE : null;
    }

    /** Whether all heads of the branch are closed. */
    default boolean isClosed() {
        return Boolean.TRUE.equals(getClosedState());
    }
}
