package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What is known of a revision of a file: its commit and the file in that commit.
 */
public interface RevisionInfo {

    @NotNull
    CommitId getCommitId();

    /**
     * The commit the revision refers to; the same as getCommitId.
     */
    @NotNull
    default CommitId getRef() {
        return getCommitId();
    }

    @NotNull
    DataSource getFile();
}
