package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the tree of a copy source (a directory of a branch at an older revision) with the fetch
 * settings of the editor asking for it.
 */
final class TreeEntryLoader {

    private final GitSvnRepository repository;
    private final SvnRemote remote;
    private final PathFilter filter;
    private final boolean recursive;
    private final boolean preferCopies;
    private final boolean withDelta;
    private final boolean withChecksum;

    TreeEntryLoader(GitSvnRepository repository, SvnRemote remote, PathFilter filter, boolean recursive,
                    boolean preferCopies, boolean withDelta, boolean withChecksum) {
        this.repository = repository;
        this.remote = remote;
        this.filter = filter;
        this.recursive = recursive;
        this.preferCopies = preferCopies;
        this.withDelta = withDelta;
        this.withChecksum = withChecksum;
    }

    @NotNull
    TreeEntry load(@NotNull BranchBinding branch, long revision, @NotNull String parentPath, long copyFromRevision) {
        return TreeEntry.load(repository, remote, filter, branch, parentPath, copyFromRevision, revision,
                recursive, preferCopies, withDelta, withChecksum);
    }
}
