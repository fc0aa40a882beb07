package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The HEAD of the repository a panel shows: the commit HEAD points to, with its message.
 */
public final class HeadState {
    @Nullable
    private final FileNode repository;

    public HeadState(@Nullable FileNode repository) {
        this.repository = repository;
    }

    /**
     * The HEAD commit and its message, read from the repository; null without a repository, for
     * an unborn HEAD, or when the commit can't be read.
     */
    @Nullable
    public HeadCommitInfo getHeadCommit() {
        if (repository == null) {
            return null;
        }
        final CommitId head = repository.getHeadCommit();
        final LocalGitRepository repo = repository.getRepositoryFacade().getRepository();
        if (head == null || repo == null) {
            return null;
        }
        final GitCommitInfo commit = repo.findCommit(head);
        return commit != null ? new HeadCommitInfo(head, commit.getMessage()) : null;
    }
}
