package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told about the size of a repository tree after each refresh, so the root's follow-up work can be
 * scheduled.
 */
public interface ParentRepo {
    void schedule(@NotNull FileNode root, @NotNull EntryCounts counts);
}
