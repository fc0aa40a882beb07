package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN merge info of a commit, which may have none.
 */
public final class MergeInfo {
    public static final MergeInfo EMPTY = new MergeInfo(null);

    @Nullable
    private final MergeInfo2 mergeInfo;

    private MergeInfo(@Nullable MergeInfo2 mergeInfo) {
        this.mergeInfo = mergeInfo;
    }

    @NotNull
    public static MergeInfo of(@Nullable MergeInfo2 mergeInfo) {
        return mergeInfo != null ? new MergeInfo(mergeInfo) : EMPTY;
    }

    /** The merged revision ranges, null if there are none. */
    @Nullable
    public MergeInfo2 getMergeInfo() {
        return mergeInfo;
    }

    @Override
    public String toString() {
        return String.valueOf(mergeInfo);
    }
}
