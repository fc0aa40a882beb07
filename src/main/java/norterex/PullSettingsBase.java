package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The pull options of a repository.
 */
public interface PullSettingsBase {

    @Nullable
    String getLastPullFrom();

    // The remote the repository is currently pulled from: the one pulled from last.
    @Nullable
    default String getCurrent() {
        return getLastPullFrom();
    }
}
