/*
 * When run, this action hands its commit, its optional file path and line, and its repository to
 * the review provider's addReviewComment. It keeps no state beyond the constructor's values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the dialog for a new review comment on a commit, optionally on a line of a file.
 */
final class AddCommentAction extends ActionBase {
    private final PullRequestReviewProvider owner;
    private final CommitId commitId;
    /**
     * May be null. It is passed on to the owner unchanged.
     */
    @Nullable
    private final RepoPath path;
    @Nullable
    private final Integer lineNumber;
    private final FileNode repository;

    AddCommentAction(@NotNull PullRequestReviewProvider owner, @NotNull String title, @NotNull CommitId commitId,
                     @Nullable RepoPath path, @Nullable Integer lineNumber, @NotNull FileNode repository) {
        // The title goes only to ActionBase. Execute uses just the stored fields.
        super(title);
        this.owner = owner;
        this.commitId = commitId;
        this.path = path;
        this.lineNumber = lineNumber;
        this.repository = repository;
    }

    @Override
    protected void execute() {
        // All work is delegated to the owner, including any null path or line number.
        owner.addReviewComment(commitId, path, lineNumber, repository);
    }
}
