/*
 * Wraps the SVN merge info a pushed commit records; unlike MergeInfo it is never empty, and
 * toString gives the merge info's own text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The merge info a pushed commit records in svn:mergeinfo.
 */
public final class MergeInfoSummary {

    @NotNull
    private final SvnMergeInfo mergeInfo;

    public MergeInfoSummary(@NotNull SvnMergeInfo mergeInfo) {
        this.mergeInfo = mergeInfo;
    }

    @NotNull
    public SvnMergeInfo getMergeInfo() {
        return mergeInfo;
    }

    @Override
    public String toString() {
        return mergeInfo.toString();
    }
}
