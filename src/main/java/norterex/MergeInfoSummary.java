package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The merge info a pushed commit records in svn:mergeinfo.
 */
public final class MergeInfoSummary {

    @NotNull
    private final MergeInfo2 mergeInfo;

    public MergeInfoSummary(@NotNull MergeInfo2 mergeInfo) {
        this.mergeInfo = mergeInfo;
    }

    @NotNull
    public MergeInfo2 getMergeInfo() {
        return mergeInfo;
    }

    @Override
    public String toString() {
        return mergeInfo.toString();
    }
}
