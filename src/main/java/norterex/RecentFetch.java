package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The refs as they were before an operation fetched, to tell which branches the fetch moved.
 */
public final class RecentFetch {
    private final RefDatabase before;

    public RecentFetch(@NotNull RefDatabase before) {
        this.before = before;
    }

    /**
     * Whether the branch points to another commit now than before the fetch.
     */
    public boolean hasNewCommits(@NotNull GitRef branch, @NotNull LocalGitRepository repository) throws OperationFailedException {
        return !Objects.equals(before.getCommit(branch), repository.resolveRevision(branch));
    }
}
