package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of the working tree with its index status and its working tree flags.
 */
public interface WorkingTreeFile {
    @NotNull
    RepoPath getPath();

    /** Null when the file is not in the index. */
    @Nullable
    EntryStatus getIndexStatus();

    @NotNull
    FileFlags getWorkingTreeStatus();
}
