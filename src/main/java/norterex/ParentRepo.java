package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told about the size of a repository tree after each refresh, so the root's follow-up work can be
 * scheduled.
 */
public interface ParentRepo {
    void schedule(@NotNull FileNode root, @NotNull EntryCounts counts);

    /**
     * Told about the renames that a refresh found below the path; nothing has to follow from them
     * unless a listener keeps track of renamed files.
     */
    default void renamed(@NotNull RepoPath path, @NotNull RenameResult renames) {
    }
}
