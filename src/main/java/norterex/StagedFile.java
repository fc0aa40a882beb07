package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file with changes staged in the index.
 */
public interface StagedFile {

    @NotNull
    RepoPath getPath();

    @NotNull
    EntryStatus getIndexStatus();

    /**
     * Whether the file also has unstaged changes in the working tree.
     */
    boolean isWorkingTreeModified();
}
