package norterex;

import java.util.List;

import org.eclipse.jgit.lib.CommitBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN metadata of a git-svn repository: the revision data of each commit and the per-branch
 * revision maps.
 */
public interface RepositoryView {

    @Nullable
    SvnCommitMetadata findMetadata(@NotNull GitObjectId commitId);

    /**
     * Writes the commit with the metadata added to its message and returns its id.
     */
    @NotNull
    GitObjectId writeCommit(@NotNull CommitBuilder commitBase, String message, @NotNull SvnCommitMetadata metadata);

    void storeMetadata(@NotNull GitObjectId commitId, @NotNull SvnCommitMetadata metadata);

    RevisionMapEntry appendEntry(@Nullable String revisionMap, @NotNull Branch branch, long revision, @NotNull GitObjectId commitId);

    /**
     * The RevisionMapEntry records of the branch within the range.
     */
    @NotNull
    List queryRevisions(@Nullable String revisionMap, @NotNull Branch branch, @NotNull RevisionMapRange range);

    void clearRevisions(@Nullable String revisionMap, @NotNull Branch branch);

    @NotNull
    default List queryEntries(@Nullable String revisionMap, @NotNull Branch branch, @NotNull RevisionMapRange range) {
        return queryRevisions(revisionMap, branch, range);
    }

    default void clearBranch(@Nullable String revisionMap, @NotNull Branch branch) {
        clearRevisions(revisionMap, branch);
    }

    default void putRevision(@Nullable String revisionMap, @NotNull Branch branch, long revision, @NotNull GitObjectId commitId) {
        appendEntry(revisionMap, branch, revision, commitId);
    }

    default void recordRevision(@Nullable String revisionMap, @NotNull Branch branch, long revision, @NotNull GitObjectId commitId) {
        appendEntry(revisionMap, branch, revision, commitId);
    }

    @Nullable
    default SvnCommitMetadata findCommitData(@NotNull GitObjectId commitId) {
        return findMetadata(commitId);
    }

    @Nullable
    default SvnCommitMetadata readCommitData(@NotNull GitObjectId commitId) {
        return findMetadata(commitId);
    }
}
