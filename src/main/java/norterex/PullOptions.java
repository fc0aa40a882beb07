package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The pull options of a repository: whether to update after pulling, whether to merge new heads,
 * and the source pulled from last.
 */
public interface PullOptions extends PullSettingsBase {

    boolean isUpdate();

    boolean isMergeNewHeads();

    @Nullable
    String getLastPullFrom();

    void setUpdateOptions(boolean update, boolean mergeNewHeads);

    void setLastPullFrom(@Nullable String lastPullFrom);
}
