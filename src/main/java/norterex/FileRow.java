package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file row of a log: the file entry, the revision and head it was logged at, and the commits it
 * is compared with.
 */
public interface FileRow {
    @NotNull
    DataSource getEntry();

    @NotNull
    RepoPath getRevision();

    @NotNull
    CommitId getHead();

    @NotNull
    RepoPath getRepository();

    @NotNull
    FileLog getContext();

    @NotNull
    CommitId getBase();

    @Nullable
    TargetHolder getTargetCommit();

    @Nullable
    TargetHolder getExtraCommit();
}
