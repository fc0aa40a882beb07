package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN merge info of a commit, which may have none.
 */
public final class MergeInfo {
    public static final MergeInfo EMPTY = new MergeInfo(null);

    @Nullable
    private final SvnMergeInfo mergeInfo;

    private MergeInfo(@Nullable SvnMergeInfo mergeInfo) {
        this.mergeInfo = mergeInfo;
    }

    @NotNull
    public static MergeInfo of(@Nullable SvnMergeInfo mergeInfo) {
        return mergeInfo != null ? new MergeInfo(mergeInfo) : EMPTY;
    }

    /** The merged revision ranges, null if there are none. */
    @Nullable
    public SvnMergeInfo getMergeInfo() {
        return mergeInfo;
    }

    @Override
    public String toString() {
        return String.valueOf(mergeInfo);
    }
}
